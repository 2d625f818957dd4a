package com.apptimize;

import android.app.Activity;

/** The activity in front is tracked: its Source, its layout listeners, its styles. */
class ActivityResumeTask extends DebugSettings {
    final ScreenTracker tracker;

    ActivityResumeTask(ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        Activity activity = tracker.executor.getCurrentActivity();
        // With no activity in front there is nothing to track.
        if (activity == null) return;
        tracker.getActivityPaths(activity);
        // The listeners go on the decor view, the root of the activity's whole window.
        tracker.attachLayoutListeners(tracker.getOrCreateActivityInfo(activity), activity.getWindow().getDecorView());
    }
}
