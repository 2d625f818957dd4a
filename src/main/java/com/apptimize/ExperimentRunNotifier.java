/*
 * When run, tells the app's run listener the test name, the variant name and whether this was a
 * resume, reading the names from the TestVariant at that moment.
 */
package com.apptimize;

class ExperimentRunNotifier extends DebugSettings {
    private final Apptimize.OnExperimentRunListener listener;
    private final TestVariant test;
    private final boolean resumed;

    ExperimentRunNotifier(ExperimentManager owner, Apptimize.OnExperimentRunListener listener, TestVariant test,
                          boolean resumed) {
        this.listener = listener;
        this.test = test;
        this.resumed = resumed;
    }

    @Override
    public void run() {
        listener.onExperimentRun(test.getTestName(), test.getVariantName(), resumed);
    }
}
