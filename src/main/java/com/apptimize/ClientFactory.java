/*
 * Opens HTTP connections that use one timeout for both connecting and reading.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the HTTP connections of the dashboard link. */
class ClientFactory {
    final int timeoutMs;

    ClientFactory(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    HttpURLConnection open(String url) throws IOException {
        // The cast makes a non-HTTP URL scheme fail with ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // For HttpURLConnection, a timeout of 0 means waiting with no limit.
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        return connection;
    }
}
