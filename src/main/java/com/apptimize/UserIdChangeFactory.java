/*
 * An event that carries a user id, taken from its builder's label and written under userId in the
 * event JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class UserIdChangeFactory extends BaseEvent {
    private final String userId;

    protected UserIdChangeFactory(NamedBuilder<?> builder) {
        super(builder);
        userId = builder.getLabel();
    }

    @Override
    protected void fillJson(JSONObject data) throws JSONException {
        data.put("userId", userId);
    }
}
