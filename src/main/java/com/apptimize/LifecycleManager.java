package com.apptimize;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Hands the app's activity callbacks to its listeners: through the Application, and through method hooks where the
// hook engine finds the Activity methods.
class LifecycleManager {
    /**
     * Copy-on-write, so adding a listener does not disturb an iteration that is in progress.
     */
    final List<ActivityCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private final ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher(this);
    private final LifecycleHooks hooks;

    LifecycleManager(Application application, ClassLoader loader) {
        // Registered in the constructor, so callbacks flow before any listener is added.
        application.registerActivityLifecycleCallbacks(dispatcher);
        hooks = new LifecycleHooks(loader);
    }

    void addListener(ActivityCallbacks listener) {
        callbacks.add(listener);
        // Each listener goes to both routes: the Application callbacks and the method hooks.
        hooks.addListener(listener);
    }

    // An activity that was already running before this manager: replayed as created and resumed on the main thread.
    void replay(Activity activity) {
        DeviceUtils.runOnMainThread(new ActivityLifecycleTask(this, dispatcher, activity));
    }
}
