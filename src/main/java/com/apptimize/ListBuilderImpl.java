/*
 * Concrete ListBuilder whose self() returns this, so chained setters keep this type.
 */
package com.apptimize;

class ListBuilderImpl extends ListBuilder<ListBuilderImpl> {
    protected ListBuilderImpl(EventType client) {
        super(client);
    }

    @Override
    protected ListBuilderImpl self() {
        return this;
    }
}
