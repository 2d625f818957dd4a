/*
 * Contract for getting and setting a T value on a V object, exposing V's class and a reflected
 * Method.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Accessor interface
 */
public interface Accessor<T, V> {
    Class<V> getValueType();
    Method getMethod() throws NoSuchMethodException;
    void setValue(V t, T b);
    T getValue(V t);
}
