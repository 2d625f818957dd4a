/*
 * Holds the audience conditions of one config node under a JSON key. fromJson always uses
 * "targeting"; read collects that array into a list. toJson writes the key only when there are
 * conditions, so an absent array and an empty array both round-trip to no key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Targeting of a config node: its audience conditions, all of which must match. */
class TargetingRules {
    private final String key;
    private final List<AudienceCondition> conditions;

    TargetingRules(String key, List<AudienceCondition> conditions) {
        this.key = key;
        // An unmodifiable view of the given list, so changes the caller makes to that list still
        // show through.
        this.conditions = Collections.unmodifiableList(conditions);
    }

    static TargetingRules fromJson(JSONObject json, ClientContext context) throws JSONException {
        return new TargetingRules("targeting", read(json, "targeting", context));
    }

    static List<AudienceCondition> read(JSONObject json, String key, ClientContext context) throws JSONException {
        List<AudienceCondition> conditions = new ArrayList<AudienceCondition>();
        JSONArray array = json.optJSONArray(key);
        // A missing array yields an empty list; an element that is not an object throws
        // JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            conditions.add(AudienceCondition.fromJson(array.getJSONObject(i), context));
        }
        return conditions;
    }

    void toJson(JSONObject json) throws JSONException {
        if (!conditions.isEmpty()) {
            json.put(key, AudienceCondition.toJsonArray(conditions));
        }
    }

    /**
     * Both getters return the same unmodifiable list.
     */
    List<AudienceCondition> getCombined() {
        return conditions;
    }

    List<AudienceCondition> getConditions() {
        return conditions;
    }
}
