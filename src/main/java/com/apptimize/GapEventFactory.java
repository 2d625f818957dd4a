/*
 * An event that copies the start and end times from its builder and writes them as the "start" and
 * "end" fields of its JSON data.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class GapEventFactory extends BaseEvent {
    private final long start;
    private final long end;

    protected GapEventFactory(TimedBuilderBase<?> builder) {
        super(builder);
        start = builder.getStart();
        end = builder.getEnd();
    }

    @Override
    protected void fillJson(JSONObject data) throws JSONException {
        data.put("start", start);
        data.put("end", end);
    }
}
