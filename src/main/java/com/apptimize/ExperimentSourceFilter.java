package com.apptimize;

class ExperimentSourceFilter extends Processor<ExperimentSource, Boolean> {
    private OverrideFlags overrideFlags;
    private ItemCountFilter countFilter;
    private Evaluator evaluator;

    public ExperimentSourceFilter() {
        super(ExperimentSource.class, true);
    }

    @Override
    protected Boolean evaluate(ExperimentSource source) {
        if (overrideFlags.hasTestOverride() && source instanceof ExperimentTest) {
            return overrideFlags.getTestOverride();
        } else {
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
