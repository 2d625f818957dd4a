/*
 * An event that carries a user id, read from the label of its NamedOptionBuilder and written under
 * userId in the JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class UserIdEventFactory extends BaseEvent {
    private final String userId;

    protected UserIdEventFactory(NamedOptionBuilder<?> builder) {
        super(builder);
        userId = builder.getLabel();
    }

    @Override
    protected void fillJson(JSONObject data) throws JSONException {
        data.put("userId", userId);
    }
}
