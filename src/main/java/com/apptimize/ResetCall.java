package com.apptimize;

/** Clears the forced variants. */
final class ResetCall implements Runnable {
    @Override
    public void run() {
        // Runs ResetTask through runAndWait and returns after that call does.
        TaskRunner.runAndWait(new ResetTask(this));
    }
}
