/*
 * A method hook that keeps the adapter view hooks and does nothing when invoked.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ListPositionHook extends MethodHook {
    final AdapterViewHooks hooks;

    ListPositionHook(AdapterViewHooks hooks) {
        this.hooks = hooks;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] args) {
    }
}
