/*
 * Holds one ExperimentTest built from JSON with a ClientContext; toJson returns that test's own
 * JSON, so a bundle is exactly as serializable as its test.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A test of a config snapshot, by id. */
class ConfigBundle {
    final ExperimentTest config;

    ConfigBundle(ExperimentTest config) {
        this.config = config;
    }

    static ConfigBundle fromJson(JSONObject json, ClientContext context) throws JSONException {
        return new ConfigBundle(ExperimentTest.fromJson(json, context));
    }

    JSONObject toJson() throws JSONException {
        return config.toJson();
    }
}
