/*
 * Hook that hands each intercepted call's target, together with the tracker it holds, to the
 * static ObjectTracker.handleObject.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ObjectMethodHandler extends MethodHook
{

    ObjectMethodHandler(ObjectTracker tracker)
    {
        super();
        this.tracker = tracker;
    }

    @Override
    public void onInvoke(Method method, Object target, Object args[])
    {
        ObjectTracker.handleObject(tracker, target);
    }

    final ObjectTracker tracker;
}
