/*
 * Concrete ParamsBuilder whose self() returns this, so chained setters keep this type.
 */
package com.apptimize;

class MapBuilderImpl extends ParamsBuilder<MapBuilderImpl> {
    protected MapBuilderImpl(EventType client) {
        super(client);
    }

    @Override
    protected MapBuilderImpl self() {
        return this;
    }
}
