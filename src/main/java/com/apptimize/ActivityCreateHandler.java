package com.apptimize;

import android.app.Activity;

class ActivityCreateHandler extends BaseActivityHandler
{

    ActivityCreateHandler(LifecycleHooks lifecyclehooks)
    {
        super(null);
        hooks = lifecyclehooks;
    }

    @Override
    protected void onActivity(Activity activity)
    {
        hooks.dispatchPaused(activity);
    }

    final LifecycleHooks hooks;
}
