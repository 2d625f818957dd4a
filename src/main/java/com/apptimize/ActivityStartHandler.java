/*
 * Forwards each Activity target accepted by the base handler to the shared LifecycleHooks resumed
 * dispatch.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStartHandler extends BaseActivityHandler
{

    ActivityStartHandler(LifecycleHooks lifecycleHooks)
    {
        hooks = lifecycleHooks;
    }

    @Override
    protected void onActivity(Activity activity)
    {
        hooks.dispatchResumed(activity);
    }

    final LifecycleHooks hooks;
}
