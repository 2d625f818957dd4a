package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

/** One request of ApiClient: its name, URL, optional per-user hash and optional body (sent as POST). */
abstract class ApiRequest<T> {
    String name;
    String url;
    String userSpecificHash;
    String body;

    ApiRequest(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * Each request type decodes its own response body into T.
     */
    abstract T parseResponse(InputStream in) throws IOException;
}
