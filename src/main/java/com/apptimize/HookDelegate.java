/*
 * Adds the event's hook to every method declared in the named class with a matching name, so all
 * overloads are hooked; a class the loader cannot find is only logged.
 */
package com.apptimize;

import java.lang.reflect.Method;

// Hooks app classes, found through the app's class loader.
class HookDelegate {
    private final ClassLoader loader;

    HookDelegate(ClassLoader loader) {
        this.loader = loader;
    }

    void handle(HookEvent event) {
        try {
            // Passing false leaves the class uninitialized; getDeclaredMethods does not see
            // inherited methods.
            for (Method method : Class.forName(event.className, false, loader).getDeclaredMethods()) {
                if (method.getName().equals(event.methodName)) {
                    Hooks.addListener(method, event.hook);
                }
            }
        } catch (ClassNotFoundException e) {
            Logger.warn(LifecycleHooks.tag, "No class to hook: " + event.className);
        }
    }
}
