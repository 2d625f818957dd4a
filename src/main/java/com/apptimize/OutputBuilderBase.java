/*
 * Builder base whose build() passes the builder itself to a new OutputEvent, which reads the
 * shared settings.
 */
package com.apptimize;

public abstract class OutputBuilderBase<T extends OutputBuilderBase<T>> extends BaseBuilder<T, OutputEvent> {
    public OutputBuilderBase(EventType client) {
        super(client);
    }

    @Override
    public OutputEvent build() {
        return new OutputEvent(this);
    }
}
