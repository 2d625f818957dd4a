package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Counts, per session rule of the config (by index), the updates at which the rule held. */
class SessionTracker {
    private final Map<Integer, Integer> sessions = new HashMap<>();

    synchronized void track(List<AudienceCondition> rules, EvaluationContext context) {
        // A null rule list counts nothing.
        for (int i = 0; rules != null && i < rules.size(); i++) {
            // Only TRUE counts; false and null results leave the count unchanged.
            if (Boolean.TRUE.equals(rules.get(i).evaluate(context))) sessions.merge(i, 1, Integer::sum);
        }
    }

    synchronized Map<Integer, Integer> getSessions() {
        return new HashMap<>(sessions);
    }
}
