package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Counts and values per event name. `values` holds what is not sent yet, `totals` everything so far. */
class Counters {
    static final String ENROLLMENT_PREFIX = "enrollment.";
    private final Map<String, Double> values = new HashMap<>();
    private final Map<String, Double> totals = new HashMap<>();
    private long sequence;
    private boolean stopped;

    synchronized CounterSnapshot snapshot() {
        // All three parts are read under one lock, so values, totals and sequence agree.
        return new CounterSnapshot(sequence, values, totals);
    }

    synchronized long getSequence() {
        return sequence;
    }

    /** A refresh hands back the snapshot it started with; it came from these counters, so what they hold is as new or
     *  newer (counted while the refresh ran) and stays. */
    synchronized void restore(Map<String, Double> newValues, Map<String, Double> newTotals) {
    }

    void countEnrollment(long testId) {
        // Test 42 is counted under "enrollment.42".
        increment(ENROLLMENT_PREFIX + testId, 1.0);
    }

    synchronized void increment(String name, double amount) {
        if (stopped) return;
        values.merge(name, amount, Double::sum);
        totals.merge(name, amount, Double::sum);
        // Rises with every counted change and never falls; consume does not change it.
        sequence++;
    }

    synchronized void record(String name, double value) {
        if (stopped) return;
        // Overwrites instead of adding, in both maps.
        values.put(name, value);
        totals.put(name, value);
        sequence++;
    }

    /** Removes what a sent snapshot carried; what was added since stays. */
    synchronized void consume(CounterSnapshot sent) {
        // Only values shrink; totals keep everything counted.
        for (Map.Entry<String, Double> entry : sent.getValues().entrySet()) {
            Double rest = values.get(entry.getKey());
            if (rest == null) continue;
            double left = rest - entry.getValue();
            // With 3 sent and 5 now held, 2 stays; an entry is removed only when exactly 0 is
            // left.
            if (left == 0) values.remove(entry.getKey());
            else values.put(entry.getKey(), left);
        }
    }

    /**
     * Permanent: later increments and records are ignored, while consume still works.
     */
    synchronized void stop() {
        stopped = true;
    }
}
