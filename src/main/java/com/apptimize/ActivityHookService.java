/*
 * Registers lifecycle listeners, dispatches hook events and hooks an activity's class.
 */
package com.apptimize;

import android.app.Activity;

interface ActivityHookService {
    void addListener(ActivityCallbacks listener);

    void dispatchEvent(HookEvent event);

    void hookActivityClass(Activity activity);
}
