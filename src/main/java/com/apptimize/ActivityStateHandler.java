package com.apptimize;

import android.app.Activity;

class ActivityStateHandler extends BaseActivityHandler {
    final LifecycleHooks hooks;

    ActivityStateHandler(LifecycleHooks hooks) {
        super(null);
        this.hooks = hooks;
    }

    @Override
    protected void onActivity(Activity activity) {
        hooks.dispatchStopped(activity);
    }
}
