/*
 * Builds the URL config/<appKey>/<filename> from the client's settings under the request name
 * "config", and reads the response body as JSON through the same ApiClient that supplied the URL.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/** Fetches a config file of an app. */
class ConfigFetchRequest extends ApiRequest<JSONObject> {
    private final ApiClient client;

    ConfigFetchRequest(ApiClient client, String filename, String appKey) {
        super("config", client.settings.urlFor("config/" + appKey + "/" + filename));
        this.client = client;
    }

    @Override
    JSONObject parseResponse(InputStream in) throws IOException {
        return client.parseJson(in);
    }
}
