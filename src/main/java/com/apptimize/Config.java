package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/** The UI task runner: runs the screen tasks on the main thread and knows the activity in front. */
class Config {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so holding the front activity never keeps a finished one alive.
     */
    private volatile WeakReference<Activity> current = new WeakReference<Activity>(null);

    Activity getCurrentActivity() {
        return current.get();
    }

    void setCurrentActivity(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    void clearCurrentActivity(Activity activity) {
        // Clears only if this activity is still the current one, so a late clear from an older
        // activity keeps the newer one.
        if (current.get() == activity) current = new WeakReference<Activity>(null);
    }

    void post(DebugSettings task) {
        handler.post(new TaskRunnable(task));
    }

    /** Runs now when on the main thread, else posts. */
    void execute(DebugSettings task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the task runs synchronously, before execute returns.
            new TaskRunnable(task).run();
        } else {
            post(task);
        }
    }

    void execute(final StyleCallback callback) {
        execute(new DebugSettings() {
            @Override
            public void run() {
                // The activity is read when the task runs, and may be null then.
                callback.onActivityStyled(getCurrentActivity());
            }
        });
    }

    /** Drops the posted tasks that have not run yet. */
    void cancelAll() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    void checkActivity(Activity activity) {
        if (activity == null) throw new IllegalArgumentException("no activity");
    }

    void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("not on the main thread");
    }
}
