/*
 * Extends Node with lifecycle calls, binding to a previous node and registering reflective
 * property accessors.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface EventSink extends Node {
    void start();

    void stop();

    void bind(Node prev, Integer relevance);

    void pause();

    <S, T, V> void register(PropertyKey<S, T, V> property, Method accessor);

    void release();

    void reset();

    void flush();
}
