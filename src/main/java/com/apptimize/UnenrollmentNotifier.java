/*
 * Holds one unenrollment callback so it can run later. run() passes the captured test info and
 * reason to the listener's onUnenrolledInTest.
 */
package com.apptimize;

class UnenrollmentNotifier extends DebugSettings {
    private final Apptimize.OnTestEnrollmentChangedListener listener;
    private final ApptimizeTestInfo testInfo;
    private final Apptimize.UnenrollmentReason reason;

    UnenrollmentNotifier(ExperimentManager owner, Apptimize.OnTestEnrollmentChangedListener listener,
                         ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        listener.onUnenrolledInTest(testInfo, reason);
    }
}
