package com.apptimize;

/** Turns the changes between two configs into enrollment-listener calls. */
class ConfigChangeHandler implements UnenrollmentListener {
    private final ExperimentManager owner;

    ConfigChangeHandler(ExperimentManager owner) {
        this.owner = owner;
    }

    /**
     * Unenrollments go straight to the owner with their reason, so the owner's listeners learn why
     * the user left a test.
     */
    @Override
    public void onUnenrolledWithReason(ExperimentTest experiment, Apptimize.UnenrollmentReason reason) {
        owner.notifyUnenrolled(experiment, reason);
    }

    /** Called for a test that is new, or whose variant changed: the user is now enrolled in it. */
    @Override
    public void onEnrolled(ExperimentTest experiment) {
        owner.notifyEnrolled(experiment);
    }
}
