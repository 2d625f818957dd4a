/*
 * Answers isOffline by asking the connectivity service afresh on each call, with nothing cached.
 */
package com.apptimize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device is offline, from the connectivity service. */
class ConnectivityState {
    private final Context context;

    ConnectivityState(Context context) {
        // Keeps the application context so that an activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No service, no active network, or an active network that is not connected all count as
        // offline.
        return info == null || !info.isConnected();
    }
}
