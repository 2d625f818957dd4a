/*
 * Carries one test's info to the app's enrollment listener; run passes testInfo to
 * onEnrolledInTest on whichever thread calls run.
 */
package com.apptimize;

class EnrollmentNotifier extends DebugSettings {
    private final Apptimize.OnTestEnrollmentChangedListener listener;
    private final ApptimizeTestInfo testInfo;

    EnrollmentNotifier(ExperimentManager owner, Apptimize.OnTestEnrollmentChangedListener listener,
                       ApptimizeTestInfo testInfo) {
        this.listener = listener;
        this.testInfo = testInfo;
    }

    @Override
    public void run() {
        listener.onEnrolledInTest(testInfo);
    }
}
