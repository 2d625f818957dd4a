/*
 * Concrete TitledBuilderBase whose self() returns this, so chained setters keep this type.
 */
package com.apptimize;

class TitledBuilder extends TitledBuilderBase<TitledBuilder> {
    protected TitledBuilder(EventType client) {
        super(client);
    }

    @Override
    protected TitledBuilder self() {
        return this;
    }
}
