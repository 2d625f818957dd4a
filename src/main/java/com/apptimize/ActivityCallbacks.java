/*
 * Receives one call per activity lifecycle step, from creation through saving state to
 * destruction, each given that activity.
 */
package com.apptimize;

import android.app.Activity;

interface ActivityCallbacks {
    void onCreated(Activity activity);

    void onStarted(Activity activity);

    void onResumed(Activity activity);

    void onPaused(Activity activity);

    void onStopped(Activity activity);

    void onSaveInstanceState(Activity activity);

    void onDestroyed(Activity activity);
}
