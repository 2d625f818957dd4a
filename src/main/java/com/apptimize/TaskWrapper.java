package com.apptimize;

/** Runs a PeriodicTask's task and records when it last ran. */
class TaskWrapper extends DebugFlags {
    final PeriodicTask owner;
    final DebugFlags task;

    TaskWrapper(PeriodicTask owner, DebugFlags task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (owner) {
            // Stamped under the owner's lock before the task runs, so it marks the start, not the
            // end.
            owner.lastRun = System.currentTimeMillis();
        }
        task.run();
    }
}
