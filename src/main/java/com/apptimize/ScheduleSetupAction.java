package com.apptimize;

/** Starts the library, or starts it again when the task asks to. */
final class ScheduleSetupAction implements Runnable {
    final ScheduleSetupTask task;

    ScheduleSetupAction(ScheduleSetupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.setupAgain) {
            // Shut down first, so launch starts from a stopped library.
            Apptimize.disable();
        }
        Apptimize.launch();
    }
}
