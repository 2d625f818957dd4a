package com.apptimize;

import android.app.Activity;

// The app as a whole comes to the front or leaves it.
interface ActivityLifecycle {
    /**
     * ActivityMonitor: first time in front, or after all activities were destroyed.
     */
    void onAppStarted(Activity activity);

    void onAppResumed(Activity activity);

    void onAppStopped();
}
