/*
 * Keeps user attributes in a SettingsMap loaded from the "attributes" JSON string in private
 * shared preferences. update merges one AttributeType's values, counts the change and writes the
 * whole map back as JSON with apply. reload replaces one type's values with what storage holds
 * now, and the read methods all serve from the in-memory map.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** User attributes per AttributeType over a SettingsMap, saved in the preferences after each change. */
class ConfigStore {
    static final String PREFS = "com.apptimize.engine";
    private static final String KEY = "attributes";
    private final SharedPreferences prefs;
    private final SettingsMap settings;
    /**
     * Change count per AttributeType name, held only in memory, so it starts empty each time a
     * store is built.
     */
    private final Map<String, Object> versions = new HashMap<>();

    ConfigStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        settings = load();
    }

    private SettingsMap load() {
        String json = prefs.getString(KEY, null);
        try {
            // No stored string gives an empty map; unreadable JSON is logged and also gives an
            // empty map, and the next update overwrites the unreadable string.
            return json == null ? new SettingsMap() : SettingsMap.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            Logger.error(ExperimentManager.LOG_TAG, "stored attributes unreadable", e);
            return new SettingsMap();
        }
    }

    /** Merges the values in; true when something changed. */
    synchronized boolean update(AttributeType type, Map<String, Object> values) {
        if (values == null || !settings.merge(type, values)) return false;
        // The first change of a type stores 1 and each later one adds 1: two changing updates of
        // DEFAULT leave 2.
        versions.merge(type.name(), 1L, (a, b) -> (Long) a + (Long) b);
        prefs.edit().putString(KEY, settings.toJson().toString()).apply();
        return true;
    }

    Object get(AttributeType type, String key) {
        return settings.getValue(type, key);
    }

    /** Reads this type's values again from the preferences (another process may have written them). */
    synchronized void reload(AttributeType type) {
        // Reads a fresh map from the preferences, not the in-memory one; reload does not count as
        // a change in versions.
        Map<String, Object> stored = load().getUnqualifiedValues(type);
        settings.removeKey(type);
        settings.merge(type, stored);
    }

    synchronized Map<String, Object> getVersions() {
        return new HashMap<>(versions);
    }

    SettingsMap getSettings() {
        return settings;
    }

    synchronized Map<String, Object> currentAttributes() {
        return new HashMap<>(settings.getReadOnlyValues());
    }

    Map<String, Object> defaults() {
        return settings.getUnqualifiedValues(AttributeType.DEFAULT);
    }

    Map<String, Object> getFor(StoreType type) {
        return getOf(AttributeType.valueOf(type.name()));
    }

    Map<String, Object> getOf(AttributeType type) {
        return settings.getUnqualifiedValues(type);
    }
}
