package com.apptimize;

public interface UnenrollmentListener {
    void onUnenrolledWithReason(ExperimentTest experiment, Apptimize.UnenrollmentReason reason);

    void onUnenrolled(ExperimentTest experiment);
}
