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
    public void onResponse(JSONObject jsonResponse, HttpURLConnection conn) {

        success.set(true);

        owner.handleResponse(jsonResponse, conn, urlsHash);
    }

    @Override
    public void onError() {

        owner.handleError();
    }

    @Override
    public void onTimeout() {

        success.set(true);
        owner.handleTimeout();
    }

    @Override
    public void onFinish() {

        success.set(true);
        owner.handleFinish();
    }
}
