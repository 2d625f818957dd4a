/*
 * An abstract Runnable used as a completion callback; subclasses supply run.
 */
package com.apptimize;

abstract class DebugSettings implements Runnable {
    static boolean enabled = false;
    static boolean toggled = false;

    @Override
    public abstract void run();
}
