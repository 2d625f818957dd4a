/*
 * Makes one POST of the pending messages as a JSON array and returns the dashboard's reply parsed
 * as a JSON array; the connection is disconnected on every path.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

/** One exchange on the dashboard link: POST the pending messages, read back the dashboard's commands. */
class LinkRequest {
    static JSONArray exchange(ClientFactory factory, String url, JSONArray messages) throws IOException, JSONException {
        HttpURLConnection connection = factory.open(url);
        try {
            byte[] body = messages.toString().getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Fixed-length streaming sends the exact byte count and keeps the connection from
            // buffering the whole body.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // Any status outside 200–299 becomes an IOException: 304 / 100 gives 3 and 500 / 100
            // gives 5, and only 2 passes.
            if (status / 100 != 2) throw new IOException("dashboard link answered " + status);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
            }
            // The reply is decoded as UTF-8 and trimmed, so an empty or whitespace-only body
            // becomes an empty command list instead of a parse error.
            String reply = buffer.toString("UTF-8").trim();
            return reply.isEmpty() ? new JSONArray() : new JSONArray(reply);
        } finally {
            connection.disconnect();
        }
    }
}
