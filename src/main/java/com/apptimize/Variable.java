/*
 * A named variable value with its type name and a default-value flag, stored as a JSON object that
 * tags the concrete class. toJson writes the fields plus the subclass's extra field. fromJson
 * reads them back, turns nested JSON into maps and lists, and picks the subclass from the kind
 * tag.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A value that an enrolled variant gives to a dynamic variable or a code-block test, by its key. */
class Variable {
    final String name;
    private final String typeName;
    private final boolean usesDefaultValue;
    private final Object value;

    Variable(String name, String typeName, boolean usesDefaultValue, Object value) {
        this.name = name;
        this.typeName = typeName;
        this.usesDefaultValue = usesDefaultValue;
        this.value = value;
    }

    String getTypeName() {
        return typeName;
    }

    boolean usesDefaultValue() {
        return usesDefaultValue;
    }

    Object getValue() {
        return value;
    }

    /** The extra field of a subclass (type parameter or method name), kept in the JSON form. */
    Object extra() {
        return null;
    }

    JSONObject toJson() {
        Map<String, Object> map = new HashMap<>();
        // The runtime class's simple name becomes the kind. A subclass that is not handled in
        // fromJson's switch comes back as a plain Variable.
        map.put("kind", getClass().getSimpleName());
        map.put("name", name);
        map.put("type", typeName);
        map.put("useDefault", usesDefaultValue);
        map.put("value", value);
        map.put("extra", extra());
        return new JSONObject(map);
    }

    static Variable fromJson(JSONObject json) throws JSONException {
        String name = json.getString("name");
        // isNull is true both for a missing key and for JSON null, and either one gives a null
        // type.
        String type = json.isNull("type") ? null : json.getString("type");
        // A missing or non-boolean useDefault reads as false.
        boolean useDefault = json.optBoolean("useDefault");
        Object value = json.opt("value");
        // Nested objects and arrays become Java maps and lists, so after a round trip the value
        // holds collections, not JSON types.
        if (value instanceof JSONObject) value = JsonMapParser.toMap((JSONObject) value);
        else if (value instanceof JSONArray) value = JsonMapParser.toList((JSONArray) value);
        else if (value == JSONObject.NULL) value = null;
        String extra = json.isNull("extra") ? null : json.getString("extra");
        // A missing kind throws JSONException, so only JSON with a kind tag can be read.
        switch (json.getString("kind")) {
            case "TestDescriptor":
                // For this kind the extra field goes in the second constructor slot, and the
                // stored type is not passed on.
                return new TestDescriptor(name, extra, useDefault, value, null);
            case "TypedVariable":
                // For a generic variable, the extra field is its element type name.
                return new TypedVariable(name, type, extra, useDefault, value);
            case "GroupVariable":
                return new GroupVariable(name, type, useDefault, value);
            default:
                // Unknown kinds fall back to a plain Variable, and their extra field is dropped.
                return new Variable(name, type, useDefault, value);
        }
    }
}
