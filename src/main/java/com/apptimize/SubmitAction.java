/*
 * Sends pending results at once by running a FlushTask2 over the runtime's store; if not started,
 * it only logs a warning.
 */
package com.apptimize;

/** Sends the pending results now. */
final class SubmitAction implements Runnable {
    final SubmitTask task;

    SubmitAction(SubmitTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ApptimizeCore3 runtime = Apptimize.runtime;
        if (runtime == null) {
            ApptimizeLog.warn(Apptimize.TAG, "not started: nothing to send");
        } else {
            // Runs on the calling thread rather than being queued.
            new FlushTask2(new ApptimizeCore(runtime.getStore())).run();
        }
    }
}
