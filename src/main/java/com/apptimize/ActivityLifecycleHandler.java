package com.apptimize;

import android.app.Activity;

class ActivityLifecycleHandler extends BaseActivityHandler
{

    ActivityLifecycleHandler(LifecycleHooks lifecyclehooks)
    {
        super(null);
        hooks = lifecyclehooks;
    }

    @Override
    protected void onActivity(Activity activity)
    {
        hooks.hookActivityClass(activity);
        hooks.dispatchDestroyed(activity);
    }

    final LifecycleHooks hooks;
}
