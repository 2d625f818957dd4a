/*
 * Keeps the adapter view hooks it is built with; onInvoke takes no action on any call.
 */
package com.apptimize;

import java.lang.reflect.Method;

class AdapterHook extends MethodHook {
    final AdapterViewHooks hooks;

    AdapterHook(AdapterViewHooks hooks) {
        this.hooks = hooks;
    }

    @Override
    public void onInvoke(Method method, Object target, Object[] args) {
    }
}
