package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A declared dynamic variable as the dashboard link sends it. */
class VariableEntry extends JSONObject {
    VariableEntry(MessageHandler handler, ApptimizeVar<?> variable, String name, Object value) throws JSONException {
        put("name", name);
        put("type", VariableAccessor.getTypeName(variable));
        // putOpt skips a null type parameter, so non-generic vars send no such key.
        putOpt("typeParameter", VariableAccessor.getTypeParameterName(variable));
        // A null value is sent as JSON null so the "value" key is always present.
        put("value", value == null ? JSONObject.NULL : value);
    }
}
