package com.apptimize;

/**
 * The tests of one experiment are mutually exclusive: the first that passes the conditions and the id filter and
 * has a selected variant wins the experiment. The result is the winner's variant (null elsewhere and for the rest).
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
        if (node instanceof ExperimentPayload) {
            taken = false;
            return null;
        }
        if (!(node instanceof ExperimentTest)) {
            return getResult();
        }
        if (taken || !evaluator.isEnabled() || !idFilter.getResult() || selection.getResult() == null) {
            return null;
        }
        taken = true;
        return selection.getResult();
    }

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
