package com.apptimize;

import android.app.Activity;

class ActivityLifecycleHandler extends BaseActivityHandler
{

    ActivityLifecycleHandler(LifecycleHooks lifecycleHooks)
    {
        super(null);
        hooks = lifecycleHooks;
    }

    @Override
    protected void onActivity(Activity activity)
    {
        hooks.hookActivityClass(activity);
        hooks.dispatchDestroyed(activity);
    }

    final LifecycleHooks hooks;
}
