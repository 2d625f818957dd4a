/*
 * Extends a config envelope with the device id, source, initialization, timestamp, a set of
 * session ids, the user identity and a local flag, and round-trips all of them through JSON.
 * toJson writes every field and nests the config's own JSON. fromJson reads them back and builds
 * the config through ExperimentConfig.fromJson.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A config as StateManager keeps it: with its device, source, time, sessions and user identity. */
class StoredState extends ConfigEnvelope {
    private final String deviceId;
    private final String source;
    private final String initialization;
    private final long timestamp;
    private final Set<Long> sessionIds;
    private final String identity;
    private final boolean local;

    StoredState(String deviceId, String source, String initialization, long timestamp, Config2 config,
                Set<Long> sessionIds, String identity, boolean local) {
        super(config);
        this.deviceId = deviceId;
        // A null source or identity becomes an empty string, so toJson and the getters never yield
        // null for them; deviceId and initialization may stay null.
        this.source = source == null ? "" : source;
        this.initialization = initialization;
        this.timestamp = timestamp;
        // A copy of the given set, so later changes to the caller's set do not show here.
        this.sessionIds = sessionIds == null ? new HashSet<Long>() : new HashSet<>(sessionIds);
        this.identity = identity == null ? "" : identity;
        this.local = local;
    }

    Config2 getConfig() {
        return getPayload();
    }

    String getSource() {
        return source;
    }

    String getInitialization() {
        return initialization;
    }

    String getIdentity() {
        return identity;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("deviceId", deviceId).put("source", source)
                .put("initialization", initialization).put("timestamp", timestamp)
                .put("config", getConfig().toJson()).put("sessions", new JSONArray(sessionIds))
                .put("identity", identity).put("local", local);
    }

    static StoredState fromJson(JSONObject json, ClientContext context) throws JSONException {
        Set<Long> sessions = new HashSet<>();
        JSONArray array = json.optJSONArray("sessions");
        // A missing sessions array gives an empty set; a non-numeric entry throws JSONException.
        for (int i = 0; array != null && i < array.length(); i++) sessions.add(array.getLong(i));
        Config2 config;
        try {
            config = ExperimentConfig.fromJson(json.getJSONObject("config"), context);
        } catch (ConfigException e) {
            // A ConfigException is rethrown as a JSONException with the same message, so callers
            // handle one exception type; the cause is not kept.
            throw new JSONException(e.getMessage());
        }
        // optString with a null fallback keeps an absent deviceId or initialization null. Source
        // and identity default to "", timestamp to 0 and local to false.
        return new StoredState(json.optString("deviceId", null), json.optString("source"),
                json.optString("initialization", null), json.optLong("timestamp"), config, sessions,
                json.optString("identity"), json.optBoolean("local"));
    }
}
