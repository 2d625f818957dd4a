package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks for a config file of an app with a POST body naming the file and the API key. */
class ConfigPostRequest extends ApiRequest<JSONObject> {
    private final ApiClient client;

    ConfigPostRequest(ApiClient client, String filename, String appKey) {
        // Unlike ConfigFetchRequest, the filename goes in the body, not in the URL path.
        super("config-post", client.settings.urlFor("config/" + appKey));
        this.client = client;
        try {
            body = new JSONObject().put("file", filename).put("apiKey", client.apiKey).toString();
        } catch (JSONException e) {
            // An empty body if the JSON cannot be built, so no JSONException leaves the
            // constructor.
            body = "";
        }
    }

    @Override
    JSONObject parseResponse(InputStream in) throws IOException {
        return client.parseJson(in);
    }
}
