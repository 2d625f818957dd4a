package com.apptimize;

import org.json.JSONObject;

/** An entity that keeps the free-form JSON it was read from. */
class ExtensibleEntity {
    /**
     * Null until attachJson is called. getJson returns the same object.
     */
    private JSONObject json;

    void attachJson(JSONObject json) {
        this.json = json;
    }

    JSONObject getJson() {
        return json;
    }
}
