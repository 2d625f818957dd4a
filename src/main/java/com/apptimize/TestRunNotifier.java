/*
 * Holds one test-run callback so it can run later. run() passes the test info and the resumed
 * flag, both captured at construction, to the listener's onTestRun.
 */
package com.apptimize;

class TestRunNotifier extends DebugSettings {
    private final Apptimize.OnTestRunListener listener;
    private final ApptimizeTestInfo testInfo;
    private final boolean resumed;

    TestRunNotifier(ExperimentManager owner, Apptimize.OnTestRunListener listener, ApptimizeTestInfo testInfo,
                    boolean resumed) {
        this.listener = listener;
        this.testInfo = testInfo;
        this.resumed = resumed;
    }

    @Override
    public void run() {
        listener.onTestRun(testInfo, resumed);
    }
}
