/*
 * Builds a new map on each call from the config store's FEATURE_FLAG attributes.
 */
package com.apptimize;

import java.util.Map;

/** The feature flags: the FEATURE_FLAG attributes read as booleans. */
class FeatureFlagStore {
    private final ConfigStore store;

    FeatureFlagStore(ConfigStore store) {
        this.store = store;
    }

    Map<String, Boolean> flagMap() {
        Map<String, Boolean> flags = new java.util.HashMap<>();
        for (Map.Entry<String, Object> entry : store.getOf(AttributeType.FEATURE_FLAG).entrySet()) {
            // True only for Boolean.TRUE or the exact string "true"; "TRUE", 1 or null give false.
            flags.put(entry.getKey(), Boolean.TRUE.equals(entry.getValue()) || "true".equals(entry.getValue()));
        }
        return flags;
    }
}
