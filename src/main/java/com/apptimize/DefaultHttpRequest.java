/*
 * Performs one HTTP exchange per execute call: it opens the connection, sets any headers, sends a
 * non-null body as POST and reports through the Callback. A 2xx status passes the whole body to
 * onData and then calls onComplete; any other status goes to onError with its code and message,
 * and an IOException goes to onFailure.
 */
package com.apptimize;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;

/** HttpRequest on HttpURLConnection. */
class DefaultHttpRequest implements HttpRequest {
    private final URI uri;
    private final Callback callback;
    private final List<Pair<String, String>> headers;

    DefaultHttpRequest(URI uri, Callback callback, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.callback = callback;
        this.headers = headers;
    }

    @Override
    public void execute(byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) uri.toURL().openConnection();
            if (headers != null) {
                for (Pair<String, String> header : headers) connection.setRequestProperty(header.first, header.second);
            }
            // A null body leaves the connection's default method, GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Integer division gives the status class: 204/100 is 2 and passes, while 304/100 is 3
            // and goes to onError.
            if (code / 100 != 2) {
                callback.onError(code, connection.getResponseMessage());
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                callback.onData(CryptoUtils.readAll(in));
            }
            callback.onComplete();
        } catch (IOException e) {
            callback.onFailure(e);
        } finally {
            // Runs on every path, including the early return after onError.
            if (connection != null) connection.disconnect();
        }
    }
}
