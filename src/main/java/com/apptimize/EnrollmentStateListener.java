package com.apptimize;

/** Hears from the enrollment engine that the config in force changed, and tells ExperimentManager. */
class EnrollmentStateListener {
    private final ExperimentManager owner;

    EnrollmentStateListener(ExperimentManager owner) {
        this.owner = owner;
    }

    /**
     * Forwards both snapshots exactly as it receives them.
     */
    void onConfigChanged(ExperimentSnapshot previous, ExperimentSnapshot current) {
        owner.processConfigChange(previous, current);
    }
}
