package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** One change of an experiment. Those with a key set a view property (KeyValueChange). */
class Change {
    private final Long id;

    Change(Long id) {
        this.id = id;
    }

    Long getId() {
        return id;
    }

    static Change fromJson(JSONObject json) throws JSONException {
        // id is optional and null when absent. A change without a key stays a plain Change.
        Long id = json.has("id") ? json.getLong("id") : null;
        if (!json.has("key")) return new Change(id);
        // screen and view may be absent and then are null. value may also be null.
        return new KeyValueChange(id, json.optString("screen", null), json.optString("view", null),
                json.getString("key"), json.opt("value"));
    }
}
