package com.apptimize;

import org.json.JSONObject;

class PlainEvent extends BaseEvent {
    static PlainBuilder newBuilder() {
        return new PlainBuilder(EventType.PLAIN);
    }

    protected PlainEvent(PlainBuilderBase<?> builder) {
        super(builder);
    }

    @Override
    protected void fillJson(JSONObject data) {
    }
}
