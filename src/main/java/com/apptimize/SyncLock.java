package com.apptimize;

/** A part whose state is kept in step between the app's processes. */
interface SyncLock {
    void onStart();

    void onStop();

    void onDestroy();

    /** The version of the state; parts without one return 0. */
    default long computeChecksum() {
        return 0L;
    }
}
