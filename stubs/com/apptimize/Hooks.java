// Stand-in for the runtime method-hook engine: a table of MethodHooks per Method; Dispatcher.invoke calls go to them.
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Hooks {
    private static final Map<Method, List<MethodHook>> table = new ConcurrentHashMap<>();

    private Hooks() {
    }

    // The table can always take hooks.
    static boolean shouldHook() {
        return true;
    }

    // Some method has a hook in the table.
    static boolean isActive() {
        return !table.isEmpty();
    }

    static void addListener(Method method, MethodHook hook) {
        table.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>()).add(hook);
    }

    static void registerHook(Method method, MethodHook hook) {
        addListener(method, hook);
    }

    // What instrumented app code does in place of a call to a hooked method: run it, then tell its hooks.
    static Object dispatch(Object self, Method method, Object... args) {
        Object[] actual = Arrays.copyOf(args, method.getParameterCount());
        Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(self, actual);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
        List<MethodHook> hooks = table.get(method);
        if (hooks != null) {
            for (MethodHook hook : hooks) {
                hook.onInvoke(method, self, actual);
            }
        }
        return result;
    }
}
