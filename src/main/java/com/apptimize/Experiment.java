/*
 * Parsing walks the optional "tests" and "changes" arrays, turning each element into an
 * ExperimentTest or a Change. The JSON object itself is kept and returned by toJson, so
 * serializing gives back the input rather than rebuilding it from the lists. fromJson with a
 * context rejects an object that has neither array; parseList passes a null context and checks
 * nothing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An applied experiment: its tests (reported as snapshots) and its visual changes; kept with its JSON. */
class Experiment {
    private final JSONObject json;
    /**
     * Package-visible; ExperimentPayload returns these as its children.
     */
    final List<ExperimentTest> tests = new ArrayList<ExperimentTest>();
    private final List<Change> changes = new ArrayList<Change>();

    /**
     * Leaves both lists empty and the JSON an empty object.
     */
    protected Experiment() {
        this.json = new JSONObject();
    }

    Experiment(JSONObject json, ClientContext context) throws JSONException {
        this.json = json;
        JSONArray tests = json.optJSONArray("tests");
        // A missing array leaves the list empty. A non-object element makes getJSONObject throw
        // JSONException, which ends the construction.
        for (int i = 0; tests != null && i < tests.length(); i++) {
            this.tests.add(ExperimentTest.fromJson(tests.getJSONObject(i), context));
        }
        JSONArray changes = json.optJSONArray("changes");
        for (int i = 0; changes != null && i < changes.length(); i++) {
            this.changes.add(Change.fromJson(changes.getJSONObject(i)));
        }
    }

    static Experiment fromJson(JSONObject json, ClientContext context) throws DeclarationException, JSONException {
        if (!json.has("tests") && !json.has("changes")) {
            throw new DeclarationException("experiment without tests or changes");
        }
        return new Experiment(json, context);
    }

    static List<Experiment> fromJson(JSONArray array) throws JSONException {
        return parseList(array);
    }

    static List<Experiment> parseList(JSONArray array) throws JSONException {
        List<Experiment> list = new ArrayList<Experiment>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new Experiment(array.getJSONObject(i), null));
        }
        return list;
    }

    static JSONArray toJsonArray(List<Experiment> experiments) throws JSONException {
        JSONArray array = new JSONArray();
        for (Experiment experiment : experiments) {
            array.put(experiment.toJson());
        }
        return array;
    }

    JSONObject toJson() throws JSONException {
        // Returns the stored object itself, so a caller that changes it changes this experiment's
        // JSON.
        return json;
    }

    List<Snapshot> getSnapshots() {
        // Builds a new list on each call, with the ExperimentTest elements seen as Snapshots.
        return new ArrayList<Snapshot>(tests);
    }

    static List<Change> collectChanges(List<Experiment> experiments) {
        List<Change> all = new ArrayList<Change>();
        for (Experiment experiment : experiments) {
            all.addAll(experiment.changes);
        }
        return all;
    }
}
