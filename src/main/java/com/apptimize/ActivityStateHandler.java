/*
 * Forwards each activity that BaseActivityHandler passes to onActivity into the hooks' stopped
 * dispatch.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStateHandler extends BaseActivityHandler {
    final LifecycleHooks hooks;

    ActivityStateHandler(LifecycleHooks hooks) {
        this.hooks = hooks;
    }

    @Override
    protected void onActivity(Activity activity) {
        hooks.dispatchStopped(activity);
    }
}
