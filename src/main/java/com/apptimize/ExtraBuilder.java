/*
 * Concrete RecordBuilder whose self() returns this, so chained setters keep this type.
 */
package com.apptimize;

class ExtraBuilder extends RecordBuilder<ExtraBuilder> {
    protected ExtraBuilder(EventType client) {
        super(client);
    }

    @Override
    protected ExtraBuilder self() {
        return this;
    }
}
