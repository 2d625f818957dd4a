/*
 * Builder base whose build() passes the builder itself to a new PlainEvent, which reads the shared
 * settings.
 */
package com.apptimize;

public abstract class PlainBuilderBase<T extends PlainBuilderBase<T>> extends BaseBuilder<T, PlainEvent> {
    public PlainBuilderBase(EventType client) {
        super(client);
    }

    @Override
    public PlainEvent build() {
        return new PlainEvent(this);
    }

}
