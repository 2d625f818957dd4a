/*
 * The superclass constructor parses the tests and changes first; this one then adds the required
 * name, the optional items strings and the two condition lists read by TargetingRules. As a
 * FilterableNode its children are its tests, so a visitor walks from the payload down to each
 * ExperimentTest. As an ExperimentRule it returns itself as the experiment.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named experiment of the config: its tests, changes and the keys of the variants it includes. As a rule it
 * applies when any of its "any" conditions or all of its "all" conditions hold.
 */
class ExperimentPayload extends Experiment implements FilterableNode, ExperimentRule {
    private final String name;
    private final List<String> items = new ArrayList<String>();
    private final List<AudienceCondition> anyConditions;
    private final List<AudienceCondition> allConditions;

    private ExperimentPayload(JSONObject json, ClientContext context) throws JSONException {
        super(json, context);
        // getString throws JSONException when "name" is missing, so every payload has a name.
        name = json.getString("name");
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            this.items.add(items.getString(i));
        }
        anyConditions = TargetingRules.read(json, "any", context);
        allConditions = TargetingRules.read(json, "all", context);
    }

    static ExperimentPayload fromJson(JSONObject json, ClientContext context) throws JSONException {
        return new ExperimentPayload(json, context);
    }

    Collection<String> getItems() {
        // Returns the live list, so changes made through it reach this payload.
        return items;
    }

    String getName() {
        return name;
    }

    @Override
    public List<AudienceCondition> getAnyConditions() {
        return anyConditions;
    }

    @Override
    public List<AudienceCondition> getAllConditions() {
        return allConditions;
    }

    @Override
    public Experiment getExperiment() {
        return this;
    }

    @Override
    public boolean accepts(EventVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<FilterableNode> getChildren() {
        // A fresh copy on each call; changing it does not touch tests.
        return new ArrayList<FilterableNode>(tests);
    }
}
