/*
 * Callback that stores an int argument into a given target object.
 */
package com.apptimize;

public interface IntSetter {
    void accept(Object obj, int arg);
}
