package com.apptimize;

/** Runs a library task from a Handler or an executor, logging what it throws. */
class TaskRunnable implements Runnable {
    private final DebugSettings task;

    TaskRunnable(DebugSettings task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Logged under the default tag, whichever Handler or executor runs it.
        SafeRunner.run(Logger.DEFAULT_TAG, task);
    }
}
