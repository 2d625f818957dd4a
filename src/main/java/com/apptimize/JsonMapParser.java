/*
 * Converts org.json trees recursively into HashMaps and ArrayLists, turning JSONObject.NULL into
 * Java null, and wraps maps and lists back into JSON with the org.json constructors.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Converts between org.json values and plain maps and lists. */
class JsonMapParser {
    /**
     * The casts are unchecked: keys are always Strings and values are whatever the JSON held, so
     * the caller's K and V are not verified.
     */
    @SuppressWarnings("unchecked")
    static <K, V> Map<K, V> toMap(JSONObject json) {
        Map<K, V> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put((K) key, (V) fromJson(json.opt(key)));
        }
        return map;
    }

    static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(fromJson(array.opt(i)));
        return list;
    }

    static JSONObject toJsonObject(Map<?, ?> map) {
        return new JSONObject(map);
    }

    static JSONArray toJsonArray(List<?> list) {
        return new JSONArray(list);
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toList((JSONArray) value);
        // Strings, numbers and booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
