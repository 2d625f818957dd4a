package com.apptimize;

import java.lang.reflect.Method;

class ObjectTypeHandler extends MethodHook
{

    ObjectTypeHandler(ObjectTracker objecttracker)
    {
        super();
        tracker = objecttracker;
    }

    @Override
    public void onInvoke(Method method, Object target, Object args[])
    {
        tracker.detach(target);
    }

    final ObjectTracker tracker;
}
