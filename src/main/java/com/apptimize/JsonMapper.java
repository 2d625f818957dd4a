/*
 * Reads the object under a key as a map typed through AgentInfo.typedMap; a missing key makes
 * getJSONObject throw JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class JsonMapper extends JsonMapParser {
    static <T> Map<String, T> readMap(String key, JSONObject parent, Class<T> type) throws JSONException {
        return AgentInfo.typedMap(JsonMapParser.<String, Object>toMap(parent.getJSONObject(key)), type);
    }

    static boolean isEqual(Object a, Object b) {
        return MapUtils.deepEquals(a, b);
    }
}
