package com.apptimize;

/** Forces a code-block test to run the given variant method. */
final class SetVariationCall implements Runnable {
    final String experimentName;
    final String variationMethodName;

    SetVariationCall(String experimentName, String variationMethodName) {
        this.experimentName = experimentName;
        this.variationMethodName = variationMethodName;
    }

    @Override
    public void run() {
        // Blocks until the queued library commands are done and the forcing task has run.
        TaskRunner.runAndWait(new SetVariationTask(this));
    }
}
