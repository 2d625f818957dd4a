package com.apptimize;

/** Evaluator's decision for a node. */
class Result {
    /** The decision children start from. */
    public final boolean overridden;
    /** Enabled and targeting matched. */
    public final boolean enabled;
    /** An active condition matched. */
    public final boolean allowed;

    Result(Decision decision, Variant2 variant, Status status) {
        overridden = decision == Decision.ENABLED;
        // enabled implies overridden; allowed does not depend on either.
        enabled = overridden && status == Status.MATCHED;
        allowed = variant == Variant2.ACTIVE;
    }

    static Result createDefault() {
        // Root default: enabled and matched, with no active condition.
        return new Result(Decision.ENABLED, Variant2.INACTIVE, Status.MATCHED);
    }
}
