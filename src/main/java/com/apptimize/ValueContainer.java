/*
 * Looks up a count by key and then by value in a nested map. It returns null when either level has
 * no entry, and it needs a non-null outer map.
 */
package com.apptimize;

import java.util.Map;

/** Counts by key and value. */
class ValueContainer {
    private final Map<String, Map<String, Integer>> counts;

    ValueContainer(Map<String, Map<String, Integer>> counts) {
        this.counts = counts;
    }

    Integer findValue(String key, String value) {
        Map<String, Integer> byValue = counts.get(key);
        return byValue == null ? null : byValue.get(value);
    }
}
