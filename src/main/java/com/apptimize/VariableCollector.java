/*
 * A walk visitor that remembers the experiment and test the walk last entered. When it reaches the
 * variant ExclusionFilter chose, it writes into the caller's collections: the id into knownIds,
 * the bundle into matchedExperiments, the experiment into appliedExperiments, and the variables
 * into localVars and activeExpIds. Both filters must be set through the static setters before the
 * walk, because visit(Variant) uses them. Every visit returns true, so this visitor never cuts the
 * walk short.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Records the variant a test enrolled in: the test id, its bundle (if one was given), its experiment, and, unless
 * the test's variables are hidden, each of the variant's variables by key with the test id.
 */
class VariableCollector extends VisitorBase {
    /**
     * The bundles to choose from, by test id. They are only read here.
     */
    private final Map<Long, ConfigBundle> availableExperiments;
    private final Map<Long, ConfigBundle> matchedExperiments;
    private final Set<Long> knownIds;
    /**
     * The output variables by key. A key that is already present is never overwritten.
     */
    private final Map<String, Variable> localVars;
    /**
     * The id of the test that supplied each key in localVars, kept in step with that map.
     */
    private final Map<String, Long> activeExpIds;
    private final List<Experiment> appliedExperiments;
    private final ClientContext settings;
    private HiddenVariableFilter hiddenFilter;
    private ExclusionFilter exclusionFilter;
    /**
     * These hold the last experiment and test entered, so the walk must visit a test before its
     * variants.
     */
    private ExperimentPayload experiment;
    private ExperimentTest test;

    VariableCollector(Map<Long, ConfigBundle> availableExperiments, Map<Long, ConfigBundle> matchedExperiments,
                      Set<Long> knownIds, Map<String, Variable> localVars, Map<String, Long> activeExpIds,
                      List<Experiment> appliedExperiments, ClientContext settings) {
        this.availableExperiments = availableExperiments;
        this.matchedExperiments = matchedExperiments;
        this.knownIds = knownIds;
        this.localVars = localVars;
        this.activeExpIds = activeExpIds;
        this.appliedExperiments = appliedExperiments;
        this.settings = settings;
    }

    @Override
    public boolean visit(ExperimentPayload experiment) {
        this.experiment = experiment;
        return true;
    }

    @Override
    public boolean visit(ExperimentTest test) {
        this.test = test;
        return true;
    }

    @Override
    public boolean visit(Variant variant) {
        // Variants that were not chosen are passed over but the walk goes on, so later tests are
        // still reached.
        if (variant != exclusionFilter.getResult()) {
            return true;
        }
        long id = test.getId();
        // knownIds is a set, so visiting the same test again adds nothing new.
        knownIds.add(id);
        ConfigBundle bundle = availableExperiments.get(id);
        if (bundle != null) {
            matchedExperiments.put(id, bundle);
        }
        // There may be no enclosing experiment. The contains check, by equals, keeps the list free
        // of duplicates.
        if (experiment != null && !appliedExperiments.contains(experiment)) {
            appliedExperiments.add(experiment);
        }
        // Variables are recorded only when HiddenVariableFilter's result is true. The id, bundle
        // and experiment are recorded either way.
        if (hiddenFilter.getResult()) {
            putVariables(variant, id, localVars, activeExpIds, settings);
        }
        return true;
    }

    /** Each entry of the variant's values is a variable in Variable's JSON form, under its key; the first test wins a key. */
    static void putVariables(Variant variant, long testId, Map<String, Variable> vars, Map<String, Long> testIds,
                             ClientContext settings) {
        for (Iterator<String> keys = variant.values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (vars.containsKey(key)) {
                continue;
            }
            try {
                // getJSONObject throws when the entry is not an object, and the catch below
                // handles that.
                vars.put(key, Formatter.parse(variant.values.getJSONObject(key), settings));
                // The test id is stored only after the parse succeeds, so both maps keep the same
                // keys.
                testIds.put(key, testId);
            } catch (JSONException error) {
                // An unreadable entry is logged and skipped, so the key stays free and a later
                // test can still claim it.
                Logger.warn(StateManager.TAG, "variable " + key + " of test " + testId + " not read: " + error);
            }
        }
    }

    /**
     * This must be set before the walk reaches a variant.
     */
    static void setHiddenFilter(VariableCollector collector, HiddenVariableFilter filter) {
        collector.hiddenFilter = filter;
    }

    /**
     * This must be set before the walk. Its result is compared by identity with each visited
     * variant.
     */
    static void setExclusionFilter(VariableCollector collector, ExclusionFilter filter) {
        collector.exclusionFilter = filter;
    }
}
