package com.apptimize;

/**
 * The gate of the enrolling walk: goes into a test only if it passes its conditions and the id filter and won
 * its experiment, and lets through only the variant ExclusionFilter holds for it.
 */
class VariantMatcher extends VisitorBase {
    /**
     * All three must be set through the static setters before any visit.
     */
    private Evaluator evaluator;
    private IdFilter idFilter;
    private ExclusionFilter exclusionFilter;

    /** The argument is unused: StateManager passes null. */
    VariantMatcher(Object unused) {
    }

    @Override
    public boolean visit(ExperimentTest test) {
        // Returning false skips the test and its variants.
        return evaluator.isEnabled() && idFilter.getResult() && exclusionFilter.getResult() != null;
    }

    @Override
    public boolean visit(Variant variant) {
        // Identity check: only the exact variant object the filter picked passes.
        return variant == exclusionFilter.getResult();
    }

    static void setEvaluator(VariantMatcher matcher, Evaluator evaluator) {
        matcher.evaluator = evaluator;
    }

    static void setIdFilter(VariantMatcher matcher, IdFilter idFilter) {
        matcher.idFilter = idFilter;
    }

    static void setExclusionFilter(VariantMatcher matcher, ExclusionFilter exclusionFilter) {
        matcher.exclusionFilter = exclusionFilter;
    }
}
