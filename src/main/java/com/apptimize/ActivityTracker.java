package com.apptimize;

import android.app.Activity;

class ActivityTracker implements ActivityCallbacks {

    final ActivityMonitor owner;

    private ActivityTracker(ActivityMonitor owner) {
        this.owner = owner;
    }

    ActivityTracker(ActivityMonitor owner, AccessMarker marker) {
        this(owner);
    }

    /// Callbacks ///

    @Override
    public void onStopped(Activity activity) {
        ActivityMonitor.access$400(owner, activity);
    }

    @Override
    public void onDestroyed(Activity activity) {
        boolean isEmpty;

        synchronized (this.owner) {
            if (!owner.activities.contains(activity)) {
                return;
            }

            this.owner.activities.remove(activity);
            isEmpty = this.owner.activities.isEmpty();
        }

        // The last tracked activity is gone
        if (isEmpty) {
            ActivityMonitor.access$700(this.owner, !this.owner.isActive());
        }
    }

    @Override
    public void onCreated(Activity activity) {
        this.onStarted(activity);
    }

    @Override
    public void onStarted(Activity activity) {
        this.owner.trackActivity(activity);
        ActivityMonitor.access$300(this.owner, activity);
    }

    @Override
    public void onResumed(Activity activity) {
        ActivityMonitor.access$300(this.owner, activity);
    }

    @Override
    public void onPaused(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
    }

}
