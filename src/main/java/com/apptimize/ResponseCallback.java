package com.apptimize;

import java.net.HttpURLConnection;

/** Outcome of an ApiClient request. */
interface ResponseCallback<T> {
    /** Offline: the request was not sent. */
    void onSkipped();

    /** HTTP 304. */
    void onNotModified();

    /** HTTP 200 with the parsed response. */
    void onSuccess(T result, HttpURLConnection connection);

    /** Any other status, or an I/O error. */
    void onFailure();
}
