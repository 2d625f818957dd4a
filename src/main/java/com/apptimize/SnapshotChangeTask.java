/*
 * A runnable that reports a change from an old to a new experiment snapshot, with its origin, to
 * each observer in the owning StateManager's list, in list order.
 */
package com.apptimize;

/** Hands a new snapshot of StateManager to its observers (ExperimentManager among them). */
class SnapshotChangeTask extends DebugFlags {
    final StateManager owner;
    final ExperimentSnapshot oldSnapshot;
    final ExperimentSnapshot newSnapshot;
    final ChangeOrigin origin;

    SnapshotChangeTask(StateManager owner, ExperimentSnapshot oldSnapshot, ExperimentSnapshot newSnapshot,
                       ChangeOrigin origin) {
        this.owner = owner;
        this.oldSnapshot = oldSnapshot;
        this.newSnapshot = newSnapshot;
        this.origin = origin;
    }

    @Override
    public void run() {
        // Reads owner.observers when run, not when built; an observer that throws ends the loop,
        // and later observers are not told.
        for (ViewTreeCallbacks observer : owner.observers) {
            observer.onSnapshotChanged(oldSnapshot, newSnapshot, origin);
        }
    }
}
