package com.apptimize;

import java.util.Map;

/** Key/value pairs of an audience condition, matched against an agent's pairs. */
class PairMatcher {
    private final Map<String, ?> pairs;

    PairMatcher(Map<String, ?> pairs) {
        this.pairs = pairs;
    }

    /** The number of this matcher's pairs found in {@code other}, or -1 if one of them is missing or differs. */
    int countMatches(PairMatcher other, ComparisonOptions options) {
        int count = 0;
        for (Map.Entry<String, ?> pair : pairs.entrySet()) {
            Object mine = pair.getValue();
            Object theirs = other.pairs.get(pair.getKey());
            // Null on either side matches only null on the other, and Map.get also gives null for
            // a missing key. Values compare by toString, so 1 matches "1".
            boolean same = mine == null || theirs == null ? mine == theirs
                    : options.ignoreCase ? mine.toString().equalsIgnoreCase(theirs.toString())
                    : mine.toString().equals(theirs.toString());
            if (!same) {
                return -1;
            }
            count++;
        }
        // Every pair matched; 0 when this matcher has no pairs. Extra pairs in other are ignored.
        return count;
    }
}
