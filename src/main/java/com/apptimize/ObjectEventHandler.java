/*
 * Hook that passes the target of each intercepted call to the tracker's attach method, ignoring
 * the method and arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ObjectEventHandler extends MethodHook
{

    ObjectEventHandler(ObjectTracker tracker)
    {
        super();
        this.tracker = tracker;
    }

    @Override
    public void onInvoke(Method method, Object target, Object args[])
    {
        tracker.attach(target);
    }

    final ObjectTracker tracker;
}
