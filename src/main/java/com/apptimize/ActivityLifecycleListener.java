/*
 * Callback interface that hands an ActivityLifecycle value to onLifecycle.
 */
package com.apptimize;

public interface ActivityLifecycleListener
{
    void onLifecycle(ActivityLifecycle activityLifecycle);
}
