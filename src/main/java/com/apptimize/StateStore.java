/*
 * Gives the dashboard link one facade over ExperimentManager and a SettingsMap. It forwards
 * listener registration, queue flushing and activation, reads user ids and attribute maps, and
 * filters stored values.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;

/** The runtime state the dashboard link reads and acts on: ExperimentManager and the stored attributes. */
class StateStore {
    private final ExperimentManager manager;
    private final SettingsMap values;

    StateStore(ExperimentManager manager, SettingsMap values) {
        this.manager = manager;
        this.values = values;
    }

    void addListener(StateListener listener) {
        manager.addListener(listener);
    }

    void flushQueue() {
        manager.flushQueue();
    }

    void activateExperiment(Experiment experiment) {
        // Only A/B experiments are activated; any other kind is ignored without notice.
        if (experiment instanceof AbExperiment) manager.activateExperiment((AbExperiment) experiment);
    }

    /**
     * getUserId returns the manager's customer user id, and getAnonymousId returns the manager's
     * own user id.
     */
    String getUserId() {
        return manager.getCustomerUserId();
    }

    String getAnonymousId() {
        return manager.getUserId();
    }

    Map<String, Object> getUserAttributes() {
        return manager.getAttributes();
    }

    Map<String, Object> getDeviceAttributes() {
        return manager.getDefaultAttributes();
    }

    /**
     * App attributes and overrides are always empty, unmodifiable maps.
     */
    Map<String, Object> getAppAttributes() {
        return Collections.emptyMap();
    }

    Map<String, Object> getOverrides() {
        return Collections.emptyMap();
    }

    Map<String, Object> getValues(EntryFilter filter) {
        return values.filterEntries(filter);
    }
}
