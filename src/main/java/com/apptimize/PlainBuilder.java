/*
 * Concrete builder for PlainEvent whose self() is public and returns this for chaining.
 */
package com.apptimize;

public class PlainBuilder extends PlainBuilderBase<PlainBuilder> {
    protected PlainBuilder(EventType client) {
        super(client);
    }

    @Override
    public PlainBuilder self() {
        return this;
    }
}
