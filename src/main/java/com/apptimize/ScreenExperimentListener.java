package com.apptimize;

/** New experiments in force: restyle the tracked screens. */
class ScreenExperimentListener implements ExperimentListener {
    final ScreenTracker tracker;

    ScreenExperimentListener(ScreenTracker tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onExperimentsChanged() {
        // Every experiment change requests one refresh, with true as the flag.
        tracker.postRefresh(true);
    }
}
