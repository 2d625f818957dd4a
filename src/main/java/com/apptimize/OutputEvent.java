package com.apptimize;

import org.json.JSONObject;

class OutputEvent extends BaseEvent {
    static OutputBuilder newBuilder() {
        return new OutputBuilder(EventType.OUTPUT);
    }

    protected OutputEvent(OutputBuilderBase<?> builder) {
        super(builder);
    }

    @Override
    protected void fillJson(JSONObject data) {
    }
}
