/*
 * Concrete SetListBuilderBase whose self() returns this, so chained setters keep this type.
 */
package com.apptimize;

class SetListBuilder extends SetListBuilderBase<SetListBuilder> {
    protected SetListBuilder(EventType client) {
        super(client);
    }

    @Override
    protected SetListBuilder self() {
        return this;
    }
}
