/*
 * Read from a JSON object's required "value" string and written back as a one-key object. As a
 * leaf node it has no children and dispatches to the visitor's ExperimentExtra overload.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** An extra setting of the config (a free-form value). */
class ExperimentExtra implements FilterableNode {
    final String value;

    private ExperimentExtra(String value) {
        this.value = value;
    }

    static ExperimentExtra fromJson(JSONObject json, ClientContext context) throws JSONException {
        // getString throws JSONException when "value" is missing.
        return new ExperimentExtra(json.getString("value"));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("value", value);
    }

    @Override
    public boolean accepts(EventVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<FilterableNode> getChildren() {
        return Collections.emptyList();
    }
}
