/*
 * Forwards each HTTP outcome to a MetadataClient and sets the shared success flag for every
 * outcome except failure, so the flag shows whether anything other than onFailure was reported. A
 * success passes the response, the connection and the URL hash on to handleResponse. A skip maps
 * to handleTimeout and not-modified maps to handleFinish; nothing here sets the flag back to
 * false.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class ResponseCallback2 implements ResponseCallback<JSONObject> {
    final MetadataClient owner;
    final AtomicBoolean success;
    final String urlsHash;

    ResponseCallback2(MetadataClient owner, AtomicBoolean success, String urlsHash) {

        this.owner = owner;
        this.success = success;
        this.urlsHash = urlsHash;
    }

    @Override
    public void onSuccess(JSONObject jsonResponse, HttpURLConnection conn) {

        success.set(true);

        owner.handleResponse(jsonResponse, conn, urlsHash);
    }

    @Override
    public void onFailure() {

        owner.handleError();
    }

    @Override
    public void onSkipped() {

        success.set(true);
        owner.handleTimeout();
    }

    @Override
    public void onNotModified() {

        success.set(true);
        owner.handleFinish();
    }
}
