package com.apptimize;

import java.lang.reflect.Method;

final class ReflectionHelper {
    private ReflectionHelper() {
    }

    // The method declared by cls or its nearest superclass.
    static Method findMethod(Class<?> cls, String name, Class<?>... params) throws NoSuchMethodException {
        // Walks up the superclass chain to Object. Private and protected methods count too, since
        // getDeclaredMethod sees every access level.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, params);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the method.
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }
}
