/*
 * Concrete NamedOptionBuilder whose self() returns this, so chained setters keep this subclass
 * type.
 */
package com.apptimize;

class NamedOptionBuilderImpl extends NamedOptionBuilder<NamedOptionBuilderImpl> {
    protected NamedOptionBuilderImpl(EventType client) {
        super(client);
    }

    @Override
    protected NamedOptionBuilderImpl self() {
        return this;
    }
}
