/*
 * Requests the keys endpoint for an app key and reads the "keys" array of the JSON reply into a
 * set, so repeated keys collapse.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fetches the set of keys known for an app. */
class KeysRequest extends ApiRequest<Set<String>> {
    private final ApiClient client;

    KeysRequest(ApiClient client, String appKey) {
        super("keys", client.settings.urlFor("keys/" + appKey));
        this.client = client;
    }

    @Override
    Set<String> parseResponse(InputStream in) throws IOException {
        Set<String> keys = new HashSet<>();
        JSONObject json = client.parseJson(in);
        // A null parse result or a missing "keys" array gives an empty set instead of an error.
        JSONArray array = json == null ? null : json.optJSONArray("keys");
        for (int i = 0; array != null && i < array.length(); i++) {
            keys.add(array.optString(i));
        }
        return keys;
    }
}
