/*
 * Base class for providers that record a tag from TraceLogger.callerTag at construction and expose
 * it through getName.
 */
package com.apptimize;

public abstract class NamedSupplier<E> implements Provider<E> {
    private String name;

    public static boolean loopFlag;
    public static boolean shortCircuit;

    public NamedSupplier() {
        this.name = TraceLogger.callerTag(this);
    }

    public String getName() {
        return this.name;
    }
}
