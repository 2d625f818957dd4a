package com.apptimize;

import java.lang.reflect.Method;

// Called by the method-hook engine after a hooked method ran on target with args.
public abstract class MethodHook {
    /**
     * No return value is passed; only the method, its receiver and the arguments.
     */
    public abstract void onInvoke(Method method, Object target, Object[] args);
}
