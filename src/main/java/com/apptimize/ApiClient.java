/*
 * Sends HTTP requests to a backend and reports each outcome through a caller-supplied callback.
 * The four request methods each wrap their arguments in a request object and hand it, with a
 * callback, to executeRequest. That method checks connectivity, opens a connection through
 * openConnection, applies shared headers, writes a gzip-compressed body when the request has one,
 * and dispatches on the response code. The request methods and executeRequest are synchronized on
 * the client, so one instance runs one request at a time. Header names and values, the request
 * method and log text all come from a string table decoded when the class loads.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the backend API.
 * Each request reports its outcome to the supplied callback.
 */
public class ApiClient {
    /**
     * Tag passed to every Logger call in this class.
     */
    static final String tag = ApiClient.class.getSimpleName();

    /**
     * Entries are looked up by position throughout the class, so reordering or removing one
     * changes what every later index means. The table must hold at least 26 entries, because
     * strings[25] is read.
     */
    private static final String[] strings = decodeStrings(new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", ""
    });

    /**
     * Sent as a header on each request by applyHeaders.
     */
    final String apiKey;
    final SettingsStore settings;
    final Random random;

    private final SdkInfo sdkInfo;
    private final ConnectivityState connectivity;

    private final ClientContext errorLog;

    public ApiClient(final SettingsStore settings, final Random random, final SdkInfo sdkInfo,
                     final String apiKey, final ClientContext clientContext,
                     final ConnectivityState connectivity) {
        this.settings = settings;
        this.random = random;
        this.sdkInfo = sdkInfo;
        this.apiKey = apiKey;
        this.errorLog = clientContext;
        this.connectivity = connectivity;
    }

    /**
     * Callback outcomes: onSkipped when offline, without opening any connection. onNotModified for
     * a 304. onSuccess with the parsed body and the open connection for a 200. onFailure for any
     * other code or an I/O error. If parseResponse throws, onSuccess is never called and onFailure
     * runs instead.
     */
    private synchronized <T> void executeRequest(ApiRequest<T> req, ResponseCallback<T> callback) {
        int flag = ApiClient.pendingCount;
        if (connectivity.isOffline()) {
            callback.onSkipped();
            return;
        }
        Logger.info(tag, strings[4] + req.name + strings[8] + req.url);
        TraceLogger.logMessage(strings[9] + req.name + strings[11] + req.url);
        HttpURLConnection connection = null;
        try {
            connection = openConnection(new URL(req.url));
            // Request properties must be set before getOutputStream or getResponseCode connects,
            // so headers go on first.
            applyHeaders(connection, req.userSpecificHash);

            connection.setRequestMethod(strings[2]);

            // A body puts the connection into output mode and replaces the method set just above
            // with another from the table. setDoOutput must come before getOutputStream.
            if (req.body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod(strings[1]);
                connection.setRequestProperty(strings[13], strings[6]);
                DataOutputStream printout = new DataOutputStream(connection.getOutputStream());
                byte[] body = CryptoUtils.gzip(req.body);
                // An empty compressed body is reported to the event reporter, but the empty bytes
                // are still written and the request goes ahead.
                if (body.length == 0) errorLog.getEventReporter().report(EventType2.EMPTY_REQUEST_BODY);
                printout.write(body);
                printout.flush();
                printout.close();
            }

            // Blocks until the server answers; a request without a body first connects here.
            int response = connection.getResponseCode();

            // With a nonzero pendingCount a handled response continues to the failure path below.
            if (response == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Logger.verbose(tag, strings[5] + req.name);
                callback.onNotModified();
                if (flag == 0) return;
            }
            if (response == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());

                // The callback gets the connection while it is still open; the finally block
                // disconnects it once the callback returns.
                callback.onSuccess(req.parseResponse(in), connection);
                if (flag == 0) return;
            }
            Logger.warn(tag, strings[7] + req.name + strings[10] + response);
            callback.onFailure();
        } catch (MalformedURLException e) {
            Logger.error(tag, strings[14] + req.name + strings[0], e);
            callback.onFailure();
        } catch (IOException e) {
            Logger.error(tag, strings[12] + req.name + strings[3], e);
            callback.onFailure();
        } finally {
            // The connection is null only when the URL or openConnection threw before a connection
            // existed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Each connection executeRequest uses is created here. The cast holds only for URLs whose
     * protocol yields an HttpURLConnection, such as http and https.
     */
    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    public synchronized HttpURLConnection requestConnection(final String appKey, String sessionId) {
        // The holder stays null unless ConnectionCapture sets it during the request. The finally
        // block in executeRequest disconnects before this method returns.
        final AtomicReference<HttpURLConnection> markerConnection = new AtomicReference<>();

        executeRequest(new ConnectionRequest(this, appKey, sessionId),
                new ConnectionCapture(this, markerConnection)
        );

        return markerConnection.get();
    }

    /**
     * Builds the request object and passes the caller's handler through unchanged, so all outcome
     * handling lives in the handler.
     */
    public synchronized void fetchKeys(final String appKey, ResponseCallback<Set<String>> handler) {
        executeRequest(
                new KeysRequest(this, appKey),
                handler
        );
    }

    public synchronized void fetchConfig(final String filename, String appKey,
                                         ResponseCallback<JSONObject> handler) {
        executeRequest(
                new ConfigFetchRequest(this, filename, appKey),
                handler
        );
    }

    public synchronized void postConfig(final String filename, String appKey,
                                        ResponseCallback<JSONObject> handler) {
        // executeRequest posts a body only if this request object's body field is non-null.
        executeRequest(
                new ConfigPostRequest(this, filename, appKey),
                handler
        );
    }

    JSONObject parseJson(InputStream in) throws IOException {
        try {
            // Reads the whole stream into memory and decodes it with the charset named in the
            // table. Malformed JSON is logged and yields null, while read errors still propagate
            // as IOException.
            return new JSONObject(new String(CryptoUtils.readAll(in), strings[24]));
        } catch (JSONException e) {
            Logger.info(tag, strings[25], e);
            return null;
        }
    }

    private void applyHeaders(HttpURLConnection connection, String userSpecificHash) {
        // Rebuilt for each request from the SDK version and the agent description.
        String clientDescription = strings[22] + sdkInfo.version + strings[18] + AgentInfo.describe();

        connection.setRequestProperty(strings[17], clientDescription);
        connection.setRequestProperty(strings[23], apiKey);
        connection.setRequestProperty(strings[15], strings[19]);
        connection.setRequestProperty(strings[21], strings[20]);

        // When the hash is null, the header is left out entirely rather than sent empty.
        if (userSpecificHash != null) {
            connection.setRequestProperty(strings[16], userSpecificHash);
        }
    }

    // The string table is stored XOR-encoded and decoded once when the class loads.
    private static String[] decodeStrings(String[] encoded) {
        // The key repeats every five characters: position 7 uses key[7 % 5], which is key[2] = 16.
        // Interning makes equal decoded entries share one instance.
        final int[] key = {31, 7, 16, 67, 68};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Shared by all clients. executeRequest reads it once on entry, so a change made while a
     * request runs only affects later requests.
     */
    static public int pendingCount;
}
