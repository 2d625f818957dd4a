/*
 * An immutable copy of counter state: both maps are copied and wrapped as unmodifiable, so later
 * changes to the source maps do not show here and callers cannot change them.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A copy of the counters at one sequence number: values not yet sent, and totals. */
class CounterSnapshot {
    private final long sequenceNumber;
    private final Map<String, Double> values;
    private final Map<String, Double> totals;

    CounterSnapshot(long sequenceNumber, Map<String, Double> values, Map<String, Double> totals) {
        this.sequenceNumber = sequenceNumber;
        // Counters.snapshot passes its live maps, so without this copy a snapshot would drift as
        // counting goes on.
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
        this.totals = Collections.unmodifiableMap(new HashMap<>(totals));
    }

    long getSequenceNumber() {
        return sequenceNumber;
    }

    Map<String, Double> getValues() {
        return values;
    }

    Map<String, Double> getTotals() {
        return totals;
    }
}
