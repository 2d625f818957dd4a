package com.apptimize;

import java.util.List;
import java.util.Map;

/** The variables of the default variant of every test that passes its conditions, by key with the test id. */
class DefaultsCollector extends VisitorBase {
    private final Map<String, Variable> localVars;
    private final Map<String, Long> activeExpIds;
    private final ClientContext settings;
    private DefaultsFilter defaultsFilter;
    private Evaluator evaluator;
    private ExperimentTest test;

    /** The applied experiments are not touched: defaults apply no experiment. */
    DefaultsCollector(Map<String, Variable> localVars, Map<String, Long> activeExpIds,
                      List<Experiment> appliedExperiments, ClientContext settings) {
        this.localVars = localVars;
        this.activeExpIds = activeExpIds;
        this.settings = settings;
    }

    @Override
    public boolean visit(ExperimentTest test) {
        // Kept for the variant visits that follow, which need this test's id.
        this.test = test;
        return true;
    }

    @Override
    public boolean visit(Variant variant) {
        // Only the default variant of an enabled test adds variables; the filter and evaluator
        // must be set first, else this throws NullPointerException.
        if (variant == defaultsFilter.getResult() && evaluator.isEnabled()) {
            VariableCollector.putVariables(variant, test.getId(), localVars, activeExpIds, settings);
        }
        return true;
    }

    /**
     * The filter and evaluator are set after construction and must be set before visiting.
     */
    static void setDefaultsFilter(DefaultsCollector collector, DefaultsFilter filter) {
        collector.defaultsFilter = filter;
    }

    static void setEvaluator(DefaultsCollector collector, Evaluator evaluator) {
        collector.evaluator = evaluator;
    }
}
