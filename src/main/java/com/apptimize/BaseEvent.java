/*
 * Turns an event made by a builder into JSON. The constructor takes the builder's type, key,
 * timing and limit fields, and toJson writes them under fixed keys before the subclass adds its
 * own.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseEvent {
    static int debugFlag = 0;

    private final EventType type;
    private final String key;
    private final long interval;
    private final long count;
    private final long delay;
    private final long offset;
    private final long limit;
    private final JSONObject params;

    protected BaseEvent(BaseBuilder<?, ?> builder) {
        type = builder.getClient();
        key = builder.getKey();
        interval = builder.getInterval();
        count = builder.getCount();
        delay = builder.getDelay();
        offset = builder.getOffset();
        limit = builder.getLimit();
        params = builder.getParams() == null ? null : new JSONObject(builder.getParams());
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type.name());
        json.put("key", key);
        json.put("interval", interval);
        json.put("count", count);
        json.put("delay", delay);
        json.put("offset", offset);
        json.put("limit", limit);
        // With org.json, putting a null value removes the key, so null params leave no "params"
        // entry.
        json.put("params", params);
        // Subclass fields are written last, so a subclass that writes one of the keys above
        // replaces it.
        fillJson(json);
        return json;
    }

    protected abstract void fillJson(JSONObject data) throws JSONException;

    /**
     * Does nothing by default, and subclasses override it to add summary fields.
     */
    protected void fillSummaryJson(JSONObject summary) {
    }
}
