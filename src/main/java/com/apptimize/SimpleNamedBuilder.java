/*
 * Concrete NamedBuilder whose self() returns this, so chained setters keep this type.
 */
package com.apptimize;

class SimpleNamedBuilder extends NamedBuilder<SimpleNamedBuilder> {

    protected SimpleNamedBuilder(EventType client) {
        super(client);
    }

    @Override
    protected SimpleNamedBuilder self() {
        return this;
    }
}
