/*
 * Request factory that keeps a RequestManager reference and answers each createRequest call with a
 * new DefaultHttpRequest built from the URI, the callback and the name/value property pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class ConnectionFactory implements RequestFactory {
    final RequestManager requestManager;

    ConnectionFactory(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public HttpRequest createRequest(URI uri, Callback callback, List<Pair<String, String>> requestProperties) {
        return new DefaultHttpRequest(uri, callback, requestProperties);
    }
}
