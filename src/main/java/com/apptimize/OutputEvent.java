/*
 * Event type whose fillJson adds no fields to the event JSON.
 */
package com.apptimize;

import org.json.JSONObject;

class OutputEvent extends BaseEvent {
    protected OutputEvent(OutputBuilderBase<?> builder) {
        super(builder);
    }

    @Override
    protected void fillJson(JSONObject data) {
    }
}
