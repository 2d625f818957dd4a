package com.apptimize;

/**
 * The tests of one experiment are mutually exclusive: the first that passes the conditions and the id filter and
 * has a selected variant wins the experiment. A forced test the bucket leaves out still gets its first variant. The
 * result is the winner's variant (null elsewhere and for the rest).
 */
class ExclusionFilter extends Processor<FilterableNode, Variant> {
    private SelectionFilter selection;
    private Evaluator evaluator;
    private IdFilter idFilter;
    private boolean taken;

    ExclusionFilter() {
        super(FilterableNode.class, null);
    }

    @Override
    protected Variant evaluate(FilterableNode node) {
        // A new experiment clears taken, so each experiment gets its own winner.
        if (node instanceof ExperimentPayload) {
            taken = false;
            return null;
        }
        if (!(node instanceof ExperimentTest)) {
            // Any other node keeps the current result.
            return getResult();
        }
        ExperimentTest test = (ExperimentTest) node;
        // A forced test with no selected variant falls back to its first variant. A test with no
        // variants stays null.
        Variant chosen = selection.getResult() == null && idFilter.forces(test) && !test.getVariants().isEmpty()
                ? test.getVariants().get(0) : selection.getResult();
        // Once one test has been taken, later tests of the same experiment get null even if they
        // qualify.
        if (taken || !evaluator.isEnabled() || !idFilter.getResult() || chosen == null) {
            return null;
        }
        taken = true;
        return chosen;
    }

    /**
     * All three setters must run before evaluate sees a test.
     */
    static void setSelectionFilter(ExclusionFilter filter, SelectionFilter selection) {
        filter.selection = selection;
    }

    static void setEvaluator(ExclusionFilter filter, Evaluator evaluator) {
        filter.evaluator = evaluator;
    }

    static void setIdFilter(ExclusionFilter filter, IdFilter idFilter) {
        filter.idFilter = idFilter;
    }
}
