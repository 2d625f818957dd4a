package com.apptimize;

import java.lang.reflect.Method;

class ObjectMethodHandler extends MethodHook
{

    ObjectMethodHandler(ObjectTracker objecttracker)
    {
        super();
        tracker = objecttracker;
    }

    @Override
    public void onInvoke(Method method, Object target, Object args[])
    {
        ObjectTracker.handleObject(tracker, target);
    }

    final ObjectTracker tracker;
}
