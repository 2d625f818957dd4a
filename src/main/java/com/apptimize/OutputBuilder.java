/*
 * Concrete builder for OutputEvent whose self() is public and returns this for chaining.
 */
package com.apptimize;

public class OutputBuilder extends OutputBuilderBase<OutputBuilder> {
    protected OutputBuilder(EventType client) {
        super(client);
    }

    @Override
    public OutputBuilder self() {
        return this;
    }
}
