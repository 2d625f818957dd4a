package com.apptimize;

import android.app.Activity;

class ActivityTracker implements ActivityCallbacks {

    final ActivityMonitor owner;

    private ActivityTracker(ActivityMonitor owner) {
        this.owner = owner;
    }

    /// Callbacks ///

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityMonitor.access$400(owner, activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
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
    public void onActivityCreated(Activity activity) {
        this.onActivityStarted(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.owner.trackActivity(activity);
        ActivityMonitor.access$300(this.owner, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityMonitor.access$300(this.owner, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

}
