package com.apptimize;

import android.app.Activity;

class ActivityStartHandler extends BaseActivityHandler
{

    ActivityStartHandler(LifecycleHooks lifecyclehooks)
    {
        super(null);
        hooks = lifecyclehooks;
    }

    @Override
    protected void onActivity(Activity activity)
    {
        hooks.dispatchResumed(activity);
    }

    final LifecycleHooks hooks;
}
