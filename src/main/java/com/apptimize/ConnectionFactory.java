package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class ConnectionFactory implements RequestFactory {
    final RequestManager outer;

    ConnectionFactory(RequestManager outer) {
        this.outer = outer;
    }

    @Override
    public HttpRequest createRequest(URI uri, Callback callback, List<Pair<String, String>> requestProperties) {
        return new DefaultHttpRequest(uri, callback, requestProperties);
    }
}
