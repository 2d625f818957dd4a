/*
 * Concrete TimedBuilderBase whose self() returns this, so chained setters keep this type.
 */
package com.apptimize;

class TimedBuilder extends TimedBuilderBase<TimedBuilder> {

    protected TimedBuilder(EventType client) {
        super(client);
    }

    @Override
    protected TimedBuilder self() {
        return this;
    }
}
