package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Decides when ExperimentManager's pending results go out, and sends them through the ApiClient. */
class EventTracker {
    private static final String TAG = EventTracker.class.getSimpleName();
    private final ApiClient api;
    private final String appKey;
    private final long flushDelayMs;
    /**
     * A single daemon thread: flushes run one at a time and do not keep the process alive.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "apptimize-results");
        thread.setDaemon(true);
        return thread;
    });
    private ExperimentManager owner;
    private ScheduledFuture<?> scheduled;

    EventTracker(ApiClient api, String appKey, long flushDelayMs) {
        this.api = api;
        this.appKey = appKey;
        this.flushDelayMs = flushDelayMs;
    }

    void attach(ExperimentManager owner) {
        this.owner = owner;
    }

    /** Sends after the delay, unless a send is already waiting. */
    synchronized void scheduleFlush() {
        // While a send is waiting, further calls add nothing. With a 5000 ms delay, calls at 0 and
        // 2000 ms give one send at 5000 ms.
        if (timer.isShutdown() || scheduled != null && !scheduled.isDone()) return;
        scheduled = timer.schedule(this::flush, flushDelayMs, TimeUnit.MILLISECONDS);
    }

    synchronized void flushNow() {
        // Runs at once, next to any scheduled flush. That scheduled flush still runs later.
        if (!timer.isShutdown()) timer.execute(this::flush);
    }

    private void flush() {
        // Until attach is called, flushes do nothing.
        if (owner != null) SafeRunner.run(TAG, owner::sendEvents);
    }

    /** Returns the connection of a completed upload, or null; on null the caller keeps its data. */
    HttpURLConnection send(List actions, RunState run, CounterSnapshot counters, Map versions, Map attributes,
                           long sequence, List<BaseEvent> events, ExperimentSnapshot config) {
        Logger.debug(TAG, "sending " + events.size() + " records and " + counters.getValues().size()
                + " counters, sequence " + sequence);
        // The owner must be attached before send is called.
        HttpURLConnection connection = api.requestConnection(appKey, owner.getUserId());
        // A failure is only logged here. Keeping the data is left to the caller.
        if (connection == null) onFailure(events.size());
        return connection;
    }

    private void onFailure(int pending) {
        Logger.warn(TAG, "upload failed; " + pending + " records stay pending for the next try");
    }

    /** The app went to the background: nothing waits on the timer any more. */
    synchronized void stop() {
        // cancel(false) lets a flush that is already running finish. Only the waiting one is
        // dropped.
        if (scheduled != null) scheduled.cancel(false);
        scheduled = null;
    }

    void shutdown() {
        stop();
        // Afterwards both scheduleFlush and flushNow see isShutdown and return without doing
        // anything.
        timer.shutdown();
    }
}
