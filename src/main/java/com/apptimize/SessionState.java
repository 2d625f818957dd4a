package com.apptimize;

/** Whether the dashboard link has been confirmed by the dashboard in this process. */
class SessionState {
    static volatile boolean connected;
    static volatile long connectedAt;

    static void onConnected() {
        connected = true;
        // Each confirmation overwrites the time, so it records the latest one.
        connectedAt = System.currentTimeMillis();
    }
}
