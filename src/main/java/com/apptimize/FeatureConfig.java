/*
 * fromJson parses each element of the optional "experiments" array into an Experiment2 and records
 * its name in keys at the same index, so keys.get(i) names experiments.get(i). Both lists are then
 * wrapped read-only. toJson rebuilds a type-3 object from the experiments, and getType reports the
 * same 3.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A type-3 config: feature-config experiments (Experiment2). */
class FeatureConfig extends Config2 {
    private final List<Experiment2> experiments;
    private final List<String> keys;

    private FeatureConfig(List<Experiment2> experiments, List<String> keys) {
        // The wrappers are views, and they stay fixed because fromJson's lists are held nowhere
        // else.
        this.experiments = Collections.unmodifiableList(experiments);
        this.keys = Collections.unmodifiableList(keys);
    }

    static FeatureConfig fromJson(JSONObject json, ClientContext context) throws JSONException {
        List<Experiment2> experiments = new ArrayList<Experiment2>();
        List<String> keys = new ArrayList<String>();
        JSONArray array = json.optJSONArray("experiments");
        for (int i = 0; array != null && i < array.length(); i++) {
            Experiment2 experiment = Experiment2.fromJson(array.getJSONObject(i), context);
            experiments.add(experiment);
            keys.add(experiment.getName());
        }
        return new FeatureConfig(experiments, keys);
    }

    // raw so that it overrides List<Experiment> and reads as List<Experiment2> (Experiment2 extends Experiment)
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getExperiments() {
        return experiments;
    }

    @Override
    public List<String> getKeys() {
        return keys;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Experiment2 experiment : experiments) {
            array.put(experiment.toJson());
        }
        // Only type and experiments are written, since fromJson rebuilds the keys from the
        // experiment names.
        return new JSONObject().put("type", 3).put("experiments", array);
    }
}
