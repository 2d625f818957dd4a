/*
 * Builds request URLs by appending a path to the server URL, which the constructor makes end with
 * a slash.
 */
package com.apptimize;

/** Where ApiClient sends its requests. */
class SettingsStore {
    private final String serverUrl;

    SettingsStore(String serverUrl) {
        // A base of "srv" becomes "srv/", so urlFor("x") yields "srv/x".
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
    }

    String urlFor(String path) {
        return serverUrl + path;
    }
}
