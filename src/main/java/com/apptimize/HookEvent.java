package com.apptimize;

// A request to hook the methods of an app class by name.
class HookEvent {
    final String className;
    /**
     * Only a name, so all overloads of it are hooked (see HookDelegate).
     */
    final String methodName;
    final MethodHook hook;

    HookEvent(String className, String methodName, MethodHook hook) {
        this.className = className;
        this.methodName = methodName;
        this.hook = hook;
    }
}
