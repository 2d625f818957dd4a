/*
 * Adds a name to the shared builder settings. build() passes the builder to a new MapRecord.
 */
package com.apptimize;

import java.util.Map;

public abstract class ParamsBuilder<T extends ParamsBuilder<T>> extends BaseBuilder<T, MapRecord> {
    private String name;

    public ParamsBuilder(EventType client) {
        super(client);
    }

    public T withName(String name) {
        this.name = name;
        return self();
    }
    /**
     * Writes the same params field as withParams, so whichever of the two is called last decides
     * the map that getParams returns.
     */
    public T withExtras(Map<String, Object> extras) {
        withParams(extras);
        return self();
    }

    @Override
    public MapRecord build() {
        return new MapRecord(this);
    }

    public String getName() {
        return name;
    }
}
