/*
 * An event carrying one int, read from the builder when constructed and written into the event's
 * JSON data; it adds no summary fields. newBuilder returns an ExtraBuilder typed INT_RECORD.
 */
package com.apptimize;

import org.json.JSONObject;

class IntRecord extends BaseEvent {
    private int value;

    public static RecordBuilder<?> newBuilder() {
        return new ExtraBuilder(EventType.INT_RECORD);
    }

    protected IntRecord(RecordBuilder<?> builder) {
        super(builder);
        this.value = builder.getValue();
    }

    @Override
    protected void fillJson(JSONObject data) throws org.json.JSONException {
        data.put("", value);
    }

    @Override
    protected void fillSummaryJson(JSONObject summary) {
        // no summary fields for this subtype
    }
}
