package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class UserIdEventFactory extends BaseEvent {
    private final String userId;

    static NamedOptionBuilder<?> newBuilder() {
        return new NamedOptionBuilderImpl(EventType.USER_ID);
    }

    protected UserIdEventFactory(NamedOptionBuilder<?> builder) {
        super(builder);
        userId = builder.getLabel();
    }

    @Override
    protected void fillJson(JSONObject data) throws JSONException {
        data.put("userId", userId);
    }
}
