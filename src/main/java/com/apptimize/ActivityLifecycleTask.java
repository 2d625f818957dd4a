/*
 * Replays the start of an activity's life through a dispatcher. It holds the manager, the
 * dispatcher and the activity, so the replay can be run later as a task.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleTask extends DebugFlags {
    final LifecycleManager owner;
    final ActivityLifecycleDispatcher wrapper;
    final Activity activity;

    ActivityLifecycleTask(LifecycleManager manager, ActivityLifecycleDispatcher wrapper, Activity activity) {
        this.owner = manager;
        this.wrapper = wrapper;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Created is dispatched before resumed, with a null saved-state bundle, so the dispatcher
        // sees the same order a newly started activity goes through.
        this.wrapper.onActivityCreated(this.activity, null);
        this.wrapper.onActivityResumed(this.activity);
    }
}
