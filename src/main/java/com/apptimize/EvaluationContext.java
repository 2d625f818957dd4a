/*
 * An immutable snapshot for condition evaluation: both maps are copied and wrapped read-only, and
 * the with methods return a new context instead of changing this one. Only attributes answer
 * ValueLookup queries. Named values such as the ids, sessions, time and sequence number are
 * reached through getNamedValues.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** What audience conditions are evaluated against: attributes, named values and the app key. */
class EvaluationContext implements ValueLookup {
    private final Map<String, Object> attributes;
    private final Map<String, Object> namedValues;
    private final int appKey;

    EvaluationContext(Map<String, ?> attributes, Map<String, ?> namedValues, int appKey) {
        // Copying before wrapping means later changes to the caller's map are not seen here. A
        // null map throws at this copy; the merging constructor avoids that by skipping nulls.
        this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(attributes));
        this.namedValues = Collections.unmodifiableMap(new HashMap<String, Object>(namedValues));
        this.appKey = appKey;
    }

    /** App, device and user attributes merged in that order, overrides last; the ids are named values. */
    EvaluationContext(String userId, String anonymousId, Map<String, ?> userAttributes, Map<String, ?> deviceAttributes,
                      Map<String, ?> appAttributes, Map<String, ?> overrides, EvaluationMode mode, int appKey) {
        this(merge(appAttributes, deviceAttributes, userAttributes, overrides), ids(userId, anonymousId), appKey);
    }

    @SafeVarargs
    private static Map<String, Object> merge(Map<String, ?>... maps) {
        Map<String, Object> merged = new HashMap<String, Object>();
        for (Map<String, ?> map : maps) {
            if (map != null) {
                merged.putAll(map);
            }
        }
        return merged;
    }

    private static Map<String, Object> ids(String userId, String anonymousId) {
        Map<String, Object> ids = new HashMap<String, Object>();
        // Both keys are put even when their id is null.
        ids.put("userId", userId);
        ids.put("anonymousId", anonymousId);
        return ids;
    }

    EvaluationContext withSessions(Map<Integer, Integer> sessions) {
        return with("sessions", sessions);
    }

    EvaluationContext withTime(long time) {
        return with("time", time);
    }

    EvaluationContext withSequenceNumber(int sequenceNumber) {
        return with("sequenceNumber", sequenceNumber);
    }

    /**
     * Copies the named values so the original context keeps its map. A repeated name is replaced,
     * so calling withTime twice keeps only the later time.
     */
    private EvaluationContext with(String name, Object value) {
        Map<String, Object> named = new HashMap<String, Object>(namedValues);
        named.put(name, value);
        return new EvaluationContext(attributes, named, appKey);
    }

    ValueLookup getValueLookup() {
        return this;
    }

    EvaluationContext getState() {
        return this;
    }

    Map<String, Object> getNamedValues() {
        return namedValues;
    }

    Map<String, Object> getAttributes() {
        return attributes;
    }

    int getAppKey() {
        return appKey;
    }

    @Override
    public Object getValue(String key) {
        // Looks only in attributes, so a named value like userId gives null here.
        return attributes.get(key);
    }

    @Override
    public boolean hasValue(String key) {
        return attributes.containsKey(key);
    }
}
