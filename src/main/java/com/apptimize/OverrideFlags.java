/*
 * Immutable pair of a three-state test override and a forced-participation flag.
 */
package com.apptimize;

/** A forced participation (QA), or a forced result for tests. */
class OverrideFlags {
    /**
     * Null means no override; hasTestOverride tests just that, and getTestOverride may return
     * null.
     */
    private final Boolean testOverride;
    private final boolean participationForced;

    OverrideFlags(Boolean testOverride, boolean participationForced) {
        this.testOverride = testOverride;
        this.participationForced = participationForced;
    }

    boolean hasTestOverride() {
        return testOverride != null;
    }

    Boolean getTestOverride() {
        return testOverride;
    }

    boolean isParticipationForced() {
        return participationForced;
    }
}
