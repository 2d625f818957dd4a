/*
 * An event that writes a weight and an optional target, both taken from its builder, into the
 * event's JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimedEvent extends BaseEvent {
    private final long weight;
    private final JSONObject target;

    protected TimedEvent(TargetBuilderBase<?> builder) {
        super(builder);
        weight = builder.getWeight();
        // A null target from the builder stays null instead of being converted.
        target = builder.getTarget() == null ? null : SetListEvent.toJson(builder.getTarget());
    }

    @Override
    protected void fillJson(JSONObject data) throws JSONException {
        data.put("weight", weight);
        data.put("target", target);
    }
}
