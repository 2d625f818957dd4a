package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A raw entry of the server data: its id, name, test and variables. */
class ItemData {
    final String id;
    final String name;
    final ExperimentTest experiment;
    final JSONObject variables;

    private ItemData(JSONObject json) throws JSONException {
        // id and name are required. A missing one throws JSONException.
        id = json.getString("id");
        name = json.getString("name");
        experiment = ExperimentTest.fromJson(json.getJSONObject("experiment"), null);
        // Optional: null when the key is absent or its value is not an object.
        variables = json.optJSONObject("variables");
    }

    static ItemData fromJson(JSONObject json) throws JSONException {
        return new ItemData(json);
    }
}
