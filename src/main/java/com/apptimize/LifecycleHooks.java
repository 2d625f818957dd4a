/*
 * Installs listeners on Activity lifecycle methods through Hooks and fans each call out to the
 * registered ActivityCallbacks. Unless Hooks.shouldHook() is false, the constructor hooks four
 * Activity methods whose names come from lookupStrings. The handler objects receive this instance
 * and call back into the package-private dispatch methods. hookActivityClass adds two more hooks
 * for a given activity. dispatchEvent passes each HookEvent to a HookDelegate built from the
 * constructor's class loader.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleHooks implements ActivityHookService {
    /**
     * Method names and log messages are decoded once at class load, and the code below refers to
     * them only by array index.
     */
    private static final String[] lookupStrings = {
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };

    /**
     * Reverses the XOR encoding of the string constants above.
     */
    private static String decode(String encoded) {
        char[] code = encoded.toCharArray();
        // Each char is XORed with one of five keys picked by its index mod 5, so index 7 uses key
        // 91 (7 % 5 = 2); interning makes equal results share one instance.
        for (int i = 0; i < code.length; i++) {
            int smallKey;
            switch (i % 5) {
                case 0:
                    smallKey = 87;
                    break;
                case 1:
                    smallKey = 62;
                    break;
                case 2:
                    smallKey = 91;
                    break;
                case 3:
                    smallKey = 96;
                    break;
                default:
                    smallKey = 126;
                    break;
            }
            code[i] = (char) (code[i] ^ smallKey);
        }
        return new String(code).intern();
    }

    static final String tag = LifecycleHooks.class.getSimpleName();
    private HookDelegate delegate;
    /**
     * Copy-on-write list, so each dispatch loop iterates a snapshot: a listener added mid-dispatch
     * does not throw and is not reached in that pass.
     */
    private List<ActivityCallbacks> listeners = new CopyOnWriteArrayList<>();

    public LifecycleHooks(ClassLoader loader) {
        // When hooking is disabled, no hooks are installed and delegate stays null, so
        // dispatchEvent drops every event.
        if (!Hooks.shouldHook()) {
            Logger.log(tag, String.format(lookupStrings[8]));
            return;
        }
        // The hooks go in before delegate is assigned, and dispatchEvent's null check ignores any
        // event that arrives in that window.
        hookActivity();
        this.delegate = new HookDelegate(loader);
    }

    private void hookActivity() {
        // All four lookups share one try, so a missing method skips the later hooks while the
        // earlier ones stay installed.
        try {
            Hooks.addListener(
                    ReflectionHelper.findMethod(Activity.class, lookupStrings[7]),
                    new ActivityLifecycleHandler(this));
            Hooks.addListener(
                    ReflectionHelper.findMethod(Activity.class, lookupStrings[3]),
                    new ActivityStartHandler(this));
            Hooks.addListener(
                    ReflectionHelper.findMethod(Activity.class, lookupStrings[5]),
                    new ActivityStateHandler(this));
            Hooks.addListener(
                    ReflectionHelper.findMethod(Activity.class, lookupStrings[6]),
                    new ActivityCreateHandler(this));
        } catch (NoSuchMethodException e) {
            Logger.logException(tag, lookupStrings[4], e);
        }
    }

    /**
     * Shared static counter: while it is nonzero, each dispatch loop below stops after the first
     * listener.
     */
    public static int depth;

    final void dispatchResumed(Activity activity) {
        for (ActivityCallbacks listener : listeners) {
            listener.onResumed(activity);
            if (depth != 0)
                break;
        }
    }

    final void dispatchPaused(Activity activity) {
        for (ActivityCallbacks listener : listeners) {
            listener.onPaused(activity);
            if (depth != 0)
                break;
        }
    }

    final void dispatchStopped(Activity activity) {
        for (ActivityCallbacks listener : listeners) {
            listener.onStopped(activity);
            if (depth != 0)
                break;
        }
    }

    final void dispatchCreated(Activity activity) {
        for (ActivityCallbacks listener : listeners) {
            listener.onCreated(activity);
            if (depth != 0)
                break;
        }
    }

    final void dispatchDestroyed(Activity activity) {
        for (ActivityCallbacks listener : listeners) {
            listener.onDestroyed(activity);
            if (depth != 0)
                break;
        }
    }

    final void dispatchSaveInstanceState(Activity activity) {
        for (ActivityCallbacks listener : listeners) {
            listener.onSaveInstanceState(activity);
            if (depth != 0)
                break;
        }
    }

    @Override
    public void addListener(ActivityCallbacks listener) {
        listeners.add(listener);
    }

    @Override
    public void dispatchEvent(HookEvent event) {
        if (delegate != null) {
            delegate.handle(event);
        }
    }

    @Override
    public void hookActivityClass(Activity activity) {
        try {
            // The first lookup uses the activity's runtime class and the second uses Activity
            // itself with a Bundle parameter; if the first lookup fails, the second is never
            // attempted.
            Hooks.addListener(
                    ReflectionHelper.findMethod(activity.getClass(), lookupStrings[0]),
                    new ActivityCreatedHandler(this));
            Hooks.addListener(
                    ReflectionHelper.findMethod(Activity.class, lookupStrings[2], Bundle.class),
                    new ActivityBundleHandler(this));
        } catch (NoSuchMethodException e) {
            Logger.logException(tag, lookupStrings[1], e);
        }
    }
}
