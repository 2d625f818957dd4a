/*
 * Reports a request's outcome only through the AtomicReference it was given, which the creator
 * reads once the callback has run; the Void result is ignored.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

/** Keeps the connection of a successful ConnectionRequest; every other outcome leaves it null. */
class ConnectionCapture implements ResponseCallback<Void> {
    final ApiClient owner;
    /**
     * Written by every callback, so each outcome overwrites what an earlier request left.
     */
    final AtomicReference<HttpURLConnection> connection;

    ConnectionCapture(ApiClient owner, AtomicReference<HttpURLConnection> connection) {
        this.owner = owner;
        this.connection = connection;
    }

    @Override
    public void onSuccess(Void result, HttpURLConnection conn) {
        connection.set(conn);
    }

    @Override
    public void onSkipped() {
        connection.set(null);
    }

    @Override
    public void onNotModified() {
        connection.set(null);
    }

    @Override
    public void onFailure() {
        connection.set(null);
    }
}
