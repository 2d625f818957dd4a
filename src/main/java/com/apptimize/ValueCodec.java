/*
 * Converts between JSON values and the codec's Java type. toJson passes values through and maps
 * only null to JSONObject.NULL. fromJson coerces by type: booleans are also read from
 * case-insensitive strings, numbers also from numeric strings and then narrowed to the target
 * width, and any other type is accepted only when the JSON value is already an instance of it.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Turns a property's values into JSON values and back.
class ValueCodec<T> {
    private final Class<T> type;

    ValueCodec(Class<T> type) {
        this.type = type;
    }

    static <T> ValueCodec<T> forType(Class<T> type) {
        return new ValueCodec<>(type);
    }

    Class<T> getType() {
        return type;
    }

    Object toJson(T value) throws PropertyException {
        return value == null ? JSONObject.NULL : value;
    }

    Object fromJson(Object json) throws JSONException {
        // Both Java null and JSONObject.NULL read back as null, for any type.
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (type == Boolean.class || type == boolean.class) {
            if (json instanceof Boolean) return json;
            // "TRUE" gives true. Any other text, such as "yes", falls through to the exception at
            // the end.
            if ("true".equalsIgnoreCase(json.toString()) || "false".equalsIgnoreCase(json.toString())) {
                return Boolean.valueOf(json.toString());
            }
        } else if (Number.class.isAssignableFrom(type) || (type.isPrimitive() && type != char.class)) {
            Number n;
            try {
                // Strings are parsed as double, so "12.7" read for Integer gives 12 by truncation.
                n = json instanceof Number ? (Number) json : Double.valueOf(json.toString());
            } catch (NumberFormatException e) {
                // A bad number is reported as JSONException, like the other read errors here.
                throw new JSONException("Not a number: " + json);
            }
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Float.class || type == float.class) return n.floatValue();
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            // Any other Number subtype gets back the parsed Number as is, for example a Double
            // from a string.
            return n;
        } else if (type.isInstance(json)) {
            return json;
        }
        throw new JSONException("Cannot read " + json + " as " + type.getName());
    }
}
