// Stand-in for the dashboard that the live link (MessageHandler -> Transport) talks to: a small HTTP server on localhost.
package com.apptimize;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each POST from the link carries a JSON array of messages; they are kept in order. The reply is a JSON array of the
 * commands queued with send(), each sent once. The port comes from the system property "apptimize.dashboard.port"
 * (0, the default, takes a free one); url() is the address to hand the link.
 */
public final class DashboardStandIn {
    private final HttpServer server;
    private final List<Object> received = new ArrayList<>();
    private final List<Object> commands = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    public DashboardStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("apptimize.dashboard.port", 0)), 0);
        server.createContext("/", exchange -> {
            byte[] reply;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) body.write(chunk, 0, n);
                JSONArray messages = new JSONArray(body.toString("UTF-8"));
                synchronized (this) {
                    for (int i = 0; i < messages.length(); i++) received.add(messages.get(i));
                    reply = new JSONArray(commands).toString().getBytes(StandardCharsets.UTF_8);
                    commands.clear();
                    times.add(System.nanoTime() / 1000000);
                    notifyAll();
                }
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, reply.length);
            } catch (JSONException e) {
                reply = new byte[0];
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/link";
    }

    /** Queues a command (a JSONObject) for the next reply. */
    public synchronized void send(Object command) {
        commands.add(command);
    }

    public synchronized List<Object> received() {
        return new ArrayList<>(received);
    }

    public synchronized int exchanges() {
        return times.size();
    }

    /** When each poll arrived, in ms of System.nanoTime(). */
    public synchronized List<Long> exchangeTimes() {
        return new ArrayList<>(times);
    }

    /** Waits until the link has polled count times in all, at most timeoutMs; returns the count reached. */
    public synchronized int awaitExchanges(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; times.size() < count && left > 0; left = end - System.currentTimeMillis()) wait(left);
        return times.size();
    }

    public void stop() {
        server.stop(0);
    }
}
