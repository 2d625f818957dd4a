/*
 * Handles a hooked call whose target is an Activity by passing that activity to the shared hooks'
 * paused dispatch.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCreateHandler extends BaseActivityHandler
{

    ActivityCreateHandler(LifecycleHooks lifecycleHooks)
    {
        hooks = lifecycleHooks;
    }

    @Override
    protected void onActivity(Activity activity)
    {
        hooks.dispatchPaused(activity);
    }

    final LifecycleHooks hooks;
}
