/*
 * Forwards three activity lifecycle events to the screen tracker (resume, stop and destroy) and
 * ignores the other four callbacks.
 */
package com.apptimize;

import android.app.Activity;

/** Follows the activity in front for ScreenTracker; releases an activity's paths when it is destroyed. */
class ScreenLifecycleListener implements ActivityCallbacks {
    final ScreenTracker tracker;

    ScreenLifecycleListener(ScreenTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override public void onCreated(Activity activity) { }
    @Override public void onStarted(Activity activity) { }
    @Override public void onResumed(Activity activity) { tracker.onActivityResumed(activity); }
    @Override public void onPaused(Activity activity) { }
    @Override public void onStopped(Activity activity) { tracker.onActivityStopped(activity); }
    @Override public void onSaveInstanceState(Activity activity) { }
    /**
     * On destroy the tracker releases the paths it kept for the activity, so nothing it tracked
     * for that activity outlives it.
     */
    @Override public void onDestroyed(Activity activity) { tracker.releaseActivityPaths(activity); }
}
