package com.apptimize;

import java.util.List;

/** A rule that limits by count: the count must lie in one of its ranges. */
class CountRule {
    private final RangeSet rangeSet;

    CountRule(List<CountRange> ranges) {
        // The list is held as given, not copied, so later changes to it show in the rule.
        this.rangeSet = new RangeSet(ranges);
    }

    RangeSet getRangeSet() {
        return rangeSet;
    }

    static class RangeSet {
        private final List<CountRange> ranges;

        RangeSet(List<CountRange> ranges) {
            this.ranges = ranges;
        }

        Iterable<CountRange> getRanges() {
            return ranges;
        }
    }
}
