/*
 * A leaf of the config tree that holds a variant's name, type, weight and values. It is built
 * leniently from JSON: a missing name gives "", a missing weight gives 0, and missing values give
 * an empty object. The factory builds an ActionVariant when the JSON has actions. As a node it has
 * no children, and the visitor decides what happens to it.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A variant: its name, its weight (percent) and its values. */
class Variant implements FilterableNode {
    static int flowCounter;
    static boolean guard;
    static boolean debugMode;

    final String name;
    final String type;
    final double weight;
    final JSONObject values;

    Variant(JSONObject json, String type) {
        this.name = json.optString("name");
        this.type = type;
        this.weight = json.optDouble("weight", 0);
        JSONObject values = json.optJSONObject("values");
        // values is never null, so callers can iterate its keys without a check.
        this.values = values != null ? values : new JSONObject();
    }

    static Variant fromJson(JSONObject json, ClientContext context) throws JSONException {
        // Any JSON with an actions key becomes an ActionVariant. Otherwise a missing type reads as
        // null.
        return json.has("actions") ? new ActionVariant(json) : new Variant(json, json.optString("type", null));
    }

    static Variant fromJson(JSONObject json, String type) {
        return new Variant(json, type);
    }

    static JSONObject toJson(Variant variant) throws JSONException {
        // A null variant gives null instead of throwing.
        return variant == null ? null : variant.toJson();
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        // putOpt leaves the key out when type is null, so fromJson's optString("type", null) reads
        // it back as null.
        json.putOpt("type", type);
        json.put("weight", weight);
        json.put("values", values);
        return json;
    }

    String getName() {
        return name;
    }

    double getWeight() {
        return weight;
    }

    @Override
    public boolean accepts(EventVisitor visitor) {
        // The visitor's answer is passed straight back.
        return visitor.visit(this);
    }

    @Override
    public List<FilterableNode> getChildren() {
        return Collections.emptyList();
    }
}
