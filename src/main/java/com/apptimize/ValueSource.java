package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The left value of an audience condition. */
abstract class ValueSource {
    final String name;

    ValueSource(String name) {
        this.name = name;
    }

    abstract Object getValue(EvaluationContext context);

    /** Whether string values from this source compare as dotted versions. */
    boolean usesInitialCacheValue(EvaluationContext context) {
        // False here, so string values from this source compare as plain strings unless a subclass
        // overrides it.
        return false;
    }

    void onValueMissing() {
        Logger.debug(getClass().getSimpleName(), "no value for " + name);
    }

    abstract String jsonKey();

    void writeTo(JSONObject json) throws JSONException {
        // Written as {jsonKey(): name}; each subclass picks the key.
        json.put(jsonKey(), name);
    }
}
