/*
 * An immutable, serializable triple of test id, cycle and variant id; equals and hashCode are
 * Object's, so two keys holding the same numbers are not equal.
 */
package com.apptimize;

import java.io.Serializable;

/** Identifies one enrollment: test, cycle and variant. */
class EnrollmentKey implements Serializable {
    private final long testId;
    private final long cycle;
    private final long variantId;

    EnrollmentKey(long testId, long cycle, long variantId) {
        this.testId = testId;
        this.cycle = cycle;
        this.variantId = variantId;
    }

    long getTestId() {
        return testId;
    }

    long getCycle() {
        return cycle;
    }

    long getVariantId() {
        return variantId;
    }
}
