/*
 * Batches outgoing dashboard messages and sends them from one daemon thread. send and flush ask
 * for an exchange, and each exchange runs in four steps: it takes the pending list under the lock,
 * posts the list outside the lock, passes the reply's commands to the callback, and schedules the
 * next exchange. The pending list, the flags and the failure count are shared between callers and
 * the executor thread and are changed under this object's monitor. Nothing is sent until flush
 * sets active.
 */
package com.apptimize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dashboard link. While flushing it polls the dashboard: each exchange posts the pending messages and
 * hands the commands in the reply to the callback. drain() stops it and drops what is pending.
 */
class Transport {
    /**
     * This is the base poll interval. After failures the delay grows to at most six times this
     * value.
     */
    static final long POLL_MS = 1000;
    private static final String TAG = Transport.class.getSimpleName();

    private final String baseUrl;
    private final ClientFactory clientFactory;
    private final TransportCallback callback;
    private final List<JSONObject> pending = new ArrayList<JSONObject>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "dashboard-link");
        t.setDaemon(true);
        return t;
    });
    /**
     * flush sets this and drain clears it. While it is false, schedule does nothing and a queued
     * exchange returns without sending.
     */
    private boolean active;
    /**
     * This is true while an exchange waits on the executor, so at most one exchange is queued at a
     * time.
     */
    private boolean scheduled;
    /**
     * This counts failures since the last reply that was read, and it stretches the next poll
     * delay.
     */
    private int failures;

    Transport(String baseUrl, ClientFactory clientFactory, TransportCallback callback, ClientContext settings) {
        this.baseUrl = baseUrl;
        this.clientFactory = clientFactory;
        this.callback = callback;
    }

    String getBaseUrl() {
        return baseUrl;
    }

    synchronized void send(JSONObject message) {
        // With no base URL, messages are dropped rather than queued.
        if (baseUrl == null) return;
        pending.add(message);
        // This asks for an immediate exchange, but nothing is scheduled before flush or while an
        // exchange is already queued. The message then waits in pending.
        schedule(0);
    }

    synchronized void flush() {
        active = true;
        schedule(0);
    }

    synchronized void drain() {
        active = false;
        // Queued messages are discarded. An exchange that is already scheduled finds active false
        // and returns.
        pending.clear();
    }

    synchronized boolean hasPending() {
        return !pending.isEmpty();
    }

    /** The dashboard answered with an error or something unknown: poll less often for a while. */
    synchronized void handleFailure() {
        // Besides counting the failure, this lengthens the delay the next exchange computes.
        failures++;
    }

    private void schedule(long delayMs) {
        // Callers hold the monitor, because these flags are shared with the executor thread.
        if (!active || scheduled || baseUrl == null) return;
        scheduled = true;
        executor.schedule(this::exchange, delayMs, TimeUnit.MILLISECONDS);
    }

    private void exchange() {
        JSONArray batch = new JSONArray();
        synchronized (this) {
            // The flag is cleared first, so a send during the network call below can queue the
            // next exchange.
            scheduled = false;
            if (!active) return;
            for (JSONObject m : pending) batch.put(m);
            // The batch is copied and the list cleared under the lock, so messages sent during the
            // call wait for the next exchange.
            pending.clear();
        }
        JSONArray commands = null;
        try {
            // The network call runs outside the lock, so send and hasPending do not block on it.
            commands = LinkRequest.exchange(clientFactory, baseUrl, batch);
        } catch (IOException | JSONException e) {
            Logger.debug(TAG, "dashboard link failed: " + e);
            synchronized (this) {
                failures++;
                // The batch is reinserted at index 0 from last to first, which puts it back ahead
                // of newer messages in its original order. For example, batch [a,b] with pending
                // [c] gives [a,b,c].
                for (int i = batch.length() - 1; i >= 0; i--) pending.add(0, batch.optJSONObject(i));
            }
        }
        if (commands != null) {
            synchronized (this) {
                failures = 0;
            }
            for (int i = 0; i < commands.length(); i++) {
                JSONObject command = commands.optJSONObject(i);
                // Entries of the reply that are not JSON objects are skipped. Callbacks run on
                // this thread without the lock.
                if (command != null) callback.onCommand(command);
            }
        }
        synchronized (this) {
            // The delay is POLL_MS times (1 + failures capped at 5). So 0 failures gives 1000 ms,
            // 2 failures give 3000 ms, and 7 failures give 6000 ms.
            schedule(POLL_MS * (1 + Math.min(failures, 5)));
        }
    }
}
