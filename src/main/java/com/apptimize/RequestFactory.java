package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface RequestFactory {

    /**
     * Creates an {@link HttpRequest} for the given {@link URI}, {@link Callback} and headers
     *
     * @param uri {@link URI} where the request should be sent
     * @param callback {@link Callback} for the request
     * @param headers Additional headers to append to the request
     * @return created {@link HttpRequest}
     */
    HttpRequest createRequest(URI uri, Callback callback, List<Pair<String, String>> headers);
}
