/*
 * Relays activity lifecycle callbacks to an ActivityMonitor. Create and start register the
 * activity and mark it visible, resume only marks it visible, and stop is passed on. Destroy drops
 * the activity from the monitor's activities, while pause and save-state do nothing.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTracker implements ActivityCallbacks {

    final ActivityMonitor owner;

    ActivityTracker(ActivityMonitor owner) {
        this.owner = owner;
    }

    /// Callbacks ///

    @Override
    public void onStopped(Activity activity) {
        owner.onActivityStopped(activity);
    }

    @Override
    public void onDestroyed(Activity activity) {
        boolean isEmpty;

        // Locking on the owner makes the membership check, the removal and the emptiness test one
        // atomic step. Destroying an activity that is not tracked changes nothing, and
        // onLastActivityDestroyed is called only after the lock is released.
        synchronized (this.owner) {
            if (!owner.activities.contains(activity)) {
                return;
            }

            this.owner.activities.remove(activity);
            isEmpty = this.owner.activities.isEmpty();
        }

        // The last tracked activity is gone
        if (isEmpty) {
            this.owner.onLastActivityDestroyed(!this.owner.isActive());
        }
    }

    @Override
    public void onCreated(Activity activity) {
        this.onStarted(activity);
    }

    @Override
    public void onStarted(Activity activity) {
        this.owner.trackActivity(activity);
        this.owner.onActivityVisible(activity);
    }

    @Override
    public void onResumed(Activity activity) {
        this.owner.onActivityVisible(activity);
    }

    @Override
    public void onPaused(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
    }

}
