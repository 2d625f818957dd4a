/*
 * An event carrying a name and a parameter map from a ParamsBuilder. The map is copied and wrapped
 * read-only at construction, so later changes to the builder's map do not reach the event, and
 * both name and map are written into the event's JSON data.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class MapRecord extends BaseEvent {
    private final String name;
    private final Map<String, Object> attributes;

    public static ParamsBuilder<?> newBuilder() {
        return new MapBuilderImpl(EventType.MAP_RECORD);
    }

    protected MapRecord(ParamsBuilder<?> builder) {
        super(builder);
        this.name = builder.getName();
        this.attributes = Collections.unmodifiableMap(new HashMap<>(builder.getParams()));
    }

    @Override
    protected void fillJson(JSONObject data) throws org.json.JSONException {
        data.put("", name);
        // JSONObject's map constructor builds an object from the map's entries.
        data.put("", new JSONObject(attributes));
    }
}
