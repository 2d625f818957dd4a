/*
 * Concrete TargetBuilderBase whose self() returns this, so chained setters keep this type.
 */
package com.apptimize;

class TargetBuilder extends TargetBuilderBase<TargetBuilder> {
    protected TargetBuilder(EventType client) {
        super(client);
    }

    @Override
    protected TargetBuilder self() {
        return this;
    }
}
