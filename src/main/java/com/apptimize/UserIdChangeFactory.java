package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class UserIdChangeFactory extends BaseEvent {
    private final String userId;

    static NamedBuilder<?> newBuilder() {
        return new SimpleNamedBuilder(EventType.USER_ID_CHANGE);
    }

    protected UserIdChangeFactory(NamedBuilder<?> builder) {
        super(builder);
        userId = builder.getLabel();
    }

    @Override
    protected void fillJson(JSONObject data) throws JSONException {
        data.put("userId", userId);
    }
}
