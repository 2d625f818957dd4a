/*
 * Hook that passes the target of each intercepted call to the tracker's detach method, ignoring
 * the method and arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ObjectTypeHandler extends MethodHook
{

    ObjectTypeHandler(ObjectTracker tracker)
    {
        super();
        this.tracker = tracker;
    }

    @Override
    public void onInvoke(Method method, Object target, Object args[])
    {
        tracker.detach(target);
    }

    final ObjectTracker tracker;
}
