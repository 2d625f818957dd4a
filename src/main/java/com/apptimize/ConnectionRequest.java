package com.apptimize;

import java.io.InputStream;

/** Opens the upload connection of a session; the response itself is not parsed. */
class ConnectionRequest extends ApiRequest<Void> {
    ConnectionRequest(ApiClient client, String appKey, String sessionId) {
        super("upload", client.settings.urlFor("upload/" + appKey));
        // The session id fills userSpecificHash; parseResponse ignores the body.
        userSpecificHash = sessionId;
    }

    @Override
    Void parseResponse(InputStream in) {
        return null;
    }
}
