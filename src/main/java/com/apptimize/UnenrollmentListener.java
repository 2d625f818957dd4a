package com.apptimize;

/**
 * Receives an experiment's enrollment, and its unenrollment together with a reason.
 */
public interface UnenrollmentListener {
    void onUnenrolledWithReason(ExperimentTest experiment, Apptimize.UnenrollmentReason reason);

    void onEnrolled(ExperimentTest experiment);
}
