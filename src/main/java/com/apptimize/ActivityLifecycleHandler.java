/*
 * For each Activity target passed on by the base handler, hooks that activity's class in
 * LifecycleHooks first and then dispatches its destroyed event.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleHandler extends BaseActivityHandler
{

    ActivityLifecycleHandler(LifecycleHooks lifecycleHooks)
    {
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
