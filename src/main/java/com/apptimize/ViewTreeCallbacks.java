package com.apptimize;

/** Hears each new ExperimentSnapshot of StateManager. */
interface ViewTreeCallbacks {
    /**
     * Called with the snapshot being replaced, its replacement, and what caused the change.
     */
    void onSnapshotChanged(ExperimentSnapshot oldSnapshot, ExperimentSnapshot newSnapshot, ChangeOrigin origin);
}
