/*
 * Hook that first tracks the call's target, then passes it with the first argument, cast to
 * Activity, to trackWithActivity; calls must supply that argument.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

class ObjectPairHandler extends MethodHook
{

    ObjectPairHandler(ObjectTracker tracker)
    {
        super();
        this.tracker = tracker;
    }

    @Override
    public void onInvoke(Method method, Object target, Object args[])
    {
        tracker.track(target);
        ObjectTracker.trackWithActivity(tracker, target, (Activity)args[0]);
    }

    final ObjectTracker tracker;
}
