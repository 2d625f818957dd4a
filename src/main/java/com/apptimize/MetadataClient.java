/*
 * Polls the config on a PeriodicTask. Each fetch first asks ApiClient for the app's key set, then
 * requests each key's config. handleResponse parses each JSON reply into an ExperimentConfig and
 * passes it to the sink unless it matches the last one delivered. Parse errors are logged and
 * reported, not thrown.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.json.JSONObject;

/** Fetches the app's config through ApiClient on a period and hands each parsed config on. */
class MetadataClient {
    private static final String TAG = MetadataClient.class.getSimpleName();
    private final ApiClient api;
    private final ClientContext context;
    private final String appKey;
    private final Consumer<ExperimentConfig> sink;
    final PeriodicTask poller;
    /**
     * Key-set hash joined to the JSON hash of the last config given to the sink; null until the
     * first delivery.
     */
    private String lastHash;

    MetadataClient(ApiClient api, ClientContext context, String appKey,
                   Consumer<ExperimentConfig> sink, ScheduledExecutorService executor) {
        this.api = api;
        this.context = context;
        this.appKey = appKey;
        this.sink = sink;
        this.poller = new PeriodicTask(executor, new DebugFlags() {
            @Override
            public void run() {
                fetch();
            }
        }, null);
    }

    /** Fetches now, then every periodMs milliseconds. */
    void start(long periodMs) {
        poller.setPeriod(periodMs);
        poller.resume();
        poller.runNow();
    }

    /**
     * One fetch: the app's keys (its config files), then each file, whose callback carries the hash of the key set.
     */
    void fetch() {
        // Records whether the round counts as handled; it is set on a skipped or not-modified key
        // fetch and passed to each per-key callback.
        AtomicBoolean success = new AtomicBoolean(false);
        api.fetchKeys(appKey, new ResponseCallback<Set<String>>() {
            public void onSkipped() { success.set(true); handleTimeout(); }
            public void onNotModified() { success.set(true); handleFinish(); }
            public void onFailure() { handleError(); }
            public void onSuccess(Set<String> keys, HttpURLConnection conn) {
                // The key set's hashCode in hex tags every per-key reply, so a changed key set
                // gives a new combined hash even when the file text is the same.
                String urlsHash = Integer.toHexString(keys.hashCode());
                for (String key : keys) {
                    api.fetchConfig(key, appKey, new ResponseCallback2(MetadataClient.this, success, urlsHash));
                }
            }
        });
    }

    void handleResponse(JSONObject json, HttpURLConnection conn, String hash) {
        // A null body is ignored and leaves lastHash unchanged.
        if (json == null) return;
        try {
            // For urls hash "1a" and a JSON whose text hashes to 255, newHash is "1a:ff"; the same
            // reply later returns at the next line without being parsed.
            String newHash = hash + ":" + Integer.toHexString(json.toString().hashCode());
            if (newHash.equals(lastHash)) return;
            ExperimentConfig config = ExperimentConfig.fromJson(json, context);
            // lastHash changes only after parsing succeeds, so a reply that fails to parse is
            // parsed again on the next poll.
            lastHash = newHash;
            sink.accept(config);
        } catch (Exception e) {
            Logger.error(TAG, "Config could not be parsed", e);
            context.getErrorReporter().report(EventType2.STATE_ERROR, e);
        }
    }

    void handleError() {
        Logger.warn(TAG, "Config fetch failed");
    }

    void handleTimeout() {
        Logger.info(TAG, "Offline: config fetch skipped");
    }

    void handleFinish() {
        Logger.verbose(TAG, "Config not modified");
    }
}
