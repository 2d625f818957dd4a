/*
 * Holds one config attribute read from JSON. As a leaf of the filterable tree it has no children
 * and lets the visitor decide whether it is accepted.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** An attribute of the config: a name and its value. */
class Attribute implements FilterableNode {
    final String name;
    final Object value;

    private Attribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    static Attribute fromJson(JSONObject json, ClientContext context) throws JSONException {
        // getString throws JSONException when "name" is missing, while a missing "value" becomes
        // null.
        return new Attribute(json.getString("name"), json.opt("value"));
    }

    JSONObject toJson() throws JSONException {
        // putOpt skips a null value, so an absent value comes back out as an absent key.
        return new JSONObject().put("name", name).putOpt("value", value);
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
