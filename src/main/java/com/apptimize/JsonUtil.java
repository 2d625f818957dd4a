/*
 * Copies an object by converting it to nested maps and back.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonUtil {
    static JSONObject copyOf(JSONObject json) {
        return new JSONObject(JsonMapParser.<String, Object>toMap(json));
    }
}
