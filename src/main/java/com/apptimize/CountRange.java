/*
 * A value object of two final int bounds: (2, 5) covers the counts 2, 3 and 4.
 */
package com.apptimize;

/** The counts [min, max). */
class CountRange {
    private final int min;
    private final int max;

    CountRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    int getMin() {
        return min;
    }

    int getMax() {
        return max;
    }
}
