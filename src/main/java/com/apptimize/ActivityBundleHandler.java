/*
 * Forwards each activity that BaseActivityHandler passes to onActivity into the hooks'
 * save-instance-state dispatch.
 */
package com.apptimize;

import android.app.Activity;

class ActivityBundleHandler extends BaseActivityHandler {
    final LifecycleHooks hooks;

    ActivityBundleHandler(LifecycleHooks hooks) {
        this.hooks = hooks;
    }

    @Override
    protected void onActivity(Activity activity) {
        hooks.dispatchSaveInstanceState(activity);
    }
}
