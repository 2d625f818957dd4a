package com.apptimize;

import java.lang.reflect.Method;

/** An accessor written in code, with no setter method to hook. */
abstract class ViewAccessor<T, V> implements Accessor<T, V> {
    private final Class<V> type;

    ViewAccessor(Class<V> type) {
        this.type = type;
    }

    @Override
    public Class<V> getValueType() {
        return type;
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        // Always throws, so callers must treat these accessors as having no setter to hook.
        throw new NoSuchMethodException(type.getName() + ": no setter to hook");
    }
}
