/*
 * Event that carries its builder's title and style and writes them into the event JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class NamedEvent extends BaseEvent {
    private final String title;
    private final EventStyle style;

    protected NamedEvent(TitledBuilderBase<?> builder) {
        super(builder);
        title = builder.getTitle();
        style = builder.getOptions();
    }

    @Override
    protected void fillJson(JSONObject data) throws JSONException {
        data.put("name", title);
        // Android's JSONObject.put removes the key for a null value, so an event with no style has
        // no "style" entry.
        data.put("style", style == null ? null : style.name());
    }
}
