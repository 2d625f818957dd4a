/*
 * Event type whose fillJson writes nothing extra into the JSON.
 */
package com.apptimize;

import org.json.JSONObject;

class PlainEvent extends BaseEvent {
    protected PlainEvent(PlainBuilderBase<?> builder) {
        super(builder);
    }

    @Override
    protected void fillJson(JSONObject data) {
    }
}
