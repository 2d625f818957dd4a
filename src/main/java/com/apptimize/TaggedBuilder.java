/*
 * Concrete BatchEventBuilder whose self() returns this, so chained setters keep this type.
 */
package com.apptimize;

class TaggedBuilder extends BatchEventBuilder<TaggedBuilder> {
    protected TaggedBuilder(EventType client) {
        super(client);
    }

    @Override
    protected TaggedBuilder self() {
        return this;
    }
}
