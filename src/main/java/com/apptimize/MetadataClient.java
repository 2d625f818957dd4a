package com.apptimize;

import java.net.HttpURLConnection;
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
    private final String filename;
    private final Consumer<ExperimentConfig> sink;
    final PeriodicTask poller;
    private String lastHash;

    MetadataClient(ApiClient api, ClientContext context, String appKey, String filename,
                   Consumer<ExperimentConfig> sink, ScheduledExecutorService executor) {
        this.api = api;
        this.context = context;
        this.appKey = appKey;
        this.filename = filename;
        this.sink = sink;
        this.poller = new PeriodicTask(executor, new DebugFlags() {
            @Override
            public void run() {
                fetch();
            }
        }, null);
    }

    /** Starts fetching every periodMs milliseconds. */
    void start(long periodMs) {
        poller.setPeriod(periodMs);
        poller.resume();
    }

    /** One fetch; true when the server answered with a config or "not modified" or was skipped offline. */
    boolean fetch() {
        AtomicBoolean success = new AtomicBoolean(false);
        api.fetchConfig(filename, appKey, new ResponseCallback2(this, success, lastHash));
        return success.get();
    }

    void handleResponse(JSONObject json, HttpURLConnection conn, String hash) {
        if (json == null) return;
        try {
            String newHash = Integer.toHexString(json.toString().hashCode());
            if (newHash.equals(hash)) return;
            ExperimentConfig config = ExperimentConfig.fromJson(json, context);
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
