/*
 * Decides whether an ExperimentSource participates by applying a fixed order of overrides to a
 * starting result.
 */
package com.apptimize;

class ExperimentSourceFilter extends Processor<ExperimentSource, Boolean> {
    private OverrideFlags overrideFlags;
    private ItemCountFilter countFilter;
    private Evaluator evaluator;

    public ExperimentSourceFilter(OverrideFlags overrideFlags, ItemCountFilter countFilter, Evaluator evaluator) {
        super(ExperimentSource.class, true);
        this.overrideFlags = overrideFlags;
        this.countFilter = countFilter;
        this.evaluator = evaluator;
    }

    @Override
    protected Boolean evaluate(ExperimentSource source) {
        // A test override applies only to ExperimentTest sources and, when present, skips every
        // other rule.
        if (overrideFlags.hasTestOverride() && source instanceof ExperimentTest) {
            return overrideFlags.getTestOverride();
        } else {
            // Later steps overwrite earlier ones: the two checks below can set false, but
            // isAllowed or forced participation then set true, so an allowed source stays in even
            // when the evaluator is disabled.
            boolean participate = getResult().booleanValue();

            if (!evaluator.isEnabled()) {
                participate = false;
            }

            if (source instanceof LimitedSource && !countFilter.isWithinLimit().booleanValue()) {
                participate = false;
            }

            if (evaluator.isAllowed()) {
                participate = true;
            }

            if (overrideFlags.isParticipationForced()) {
                participate = true;
            }

            return participate;
        }
    }
}
