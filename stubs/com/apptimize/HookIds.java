// Stand-in for the ids the runtime method-hook engine gives hooked methods; instrumented code passes them to Dispatcher.invoke.
package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HookIds {
    private static final List<Method> methods = new CopyOnWriteArrayList<>();

    private HookIds() {
    }

    public static synchronized long idOf(Method method) {
        int id = methods.indexOf(method);
        if (id < 0) {
            methods.add(method);
            id = methods.size() - 1;
        }
        return id;
    }

    static Method resolve(long id) {
        if (id < 0 || id >= methods.size()) throw new IllegalArgumentException("no hooked method with id " + id);
        return methods.get((int) id);
    }
}
