package com.apptimize;

import java.lang.reflect.Method;

class ObjectEventHandler extends MethodHook
{

    ObjectEventHandler(ObjectTracker objecttracker)
    {
        super();
        tracker = objecttracker;
    }

    @Override
    public void onInvoke(Method method, Object target, Object args[])
    {
        tracker.attach(target);
    }

    final ObjectTracker tracker;
}
