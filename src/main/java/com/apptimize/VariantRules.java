package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The active conditions of a config node: any of them matching disables the node. */
class VariantRules extends TargetingRules {
    private VariantRules(java.util.List<AudienceCondition> conditions) {
        super("active", conditions);
    }

    static VariantRules fromJson(JSONObject json, ClientContext context) throws JSONException {
        // Conditions come from the "active" key, which is also the name given to the superclass.
        return new VariantRules(read(json, "active", context));
    }
}
