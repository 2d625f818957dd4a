/*
 * Turns an experiment source into a Result by testing its active and pending audience conditions
 * against one EvaluationContext. The superclass receives Result.createDefault(), and its
 * getResult() backs isOverridden, isEnabled and isAllowed. evaluate combines the two match results
 * with the current overridden flag.
 */
package com.apptimize;

import java.util.List;

public class Evaluator extends Processor<ExperimentSource, Result> {
    private final EvaluationContext context;

    public Evaluator(final EvaluationContext context) {
        super(ExperimentSource.class, Result.createDefault());
        this.context = context;
    }

    @Override
    protected Result evaluate(final ExperimentSource source) {
        final boolean shortCircuit = Processor.shortCircuit;
        final boolean matchedActive = anyMatches(source.getActive(), context);
        // A null or empty pending list counts as matched, so such a source falls back to the
        // override flag unless an active condition matches.
        final boolean matchedPending = allMatch(source.getPending(), context);
        // Outcomes: an active match disables, and no match of either kind enables. A pending match
        // alone keeps the current overridden flag.
        boolean enabled = isOverridden();
        if (matchedActive) {
            enabled = false;
        }
        // With no matching active or pending conditions, enable.
        if (!matchedActive && !matchedPending) {
            enabled = true;
        }
        final Result result = new Result(enabled ? Decision.ENABLED : Decision.DISABLED,
                                         matchedActive ? Variant2.ACTIVE : Variant2.INACTIVE,
                                         matchedPending ? Status.MATCHED : Status.UNMATCHED);
        if (shortCircuit) {
            DebugSettings.toggled = !DebugSettings.toggled;
        }
        return result;
    }

    /**
     * A condition returning null counts as no match, and an empty list gives false.
     */
    private static boolean anyMatches(final List<AudienceCondition> audiences, final EvaluationContext context) {
        final boolean shortCircuit = Processor.shortCircuit;
        for (AudienceCondition c : audiences) {
            final Boolean result = c.evaluate(context);
            if (result != null && result) {
                return true;
            }
            if (shortCircuit) {
                break;
            }
        }

        return false;
    }

    private static boolean allMatch(final List<AudienceCondition> audiences, final EvaluationContext context) {
        final boolean shortCircuit = Processor.shortCircuit;
        // A null result from any one condition fails the whole set.
        if (audiences == null) {
            return true;
        }

        for (AudienceCondition a : audiences) {
            final Boolean result = a.evaluate(context);
            if (result == null || !result) {
                return false;
            }
            if (shortCircuit) {
                break;
            }
        }

        return true;
    }

    public boolean isOverridden() {
        return getResult().overridden;
    }

    public boolean isEnabled() {
        return getResult().enabled;
    }

    public boolean isAllowed() {
        return getResult().allowed;
    }
}
