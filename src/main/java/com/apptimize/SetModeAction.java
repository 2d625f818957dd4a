package com.apptimize;

/** Turns the library on or off in this process (ClientStateStore's enabled state, which StateManager checks). */
final class SetModeAction implements Runnable {
    final SetModeTask task;

    SetModeAction(SetModeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ApptimizeCore3 runtime = Apptimize.runtime;
        // Without a started runtime there are no options to change, so the mode is only logged and
        // dropped.
        if (runtime == null) {
            ApptimizeLog.warn(Apptimize.TAG, "not started: mode not set");
        } else {
            runtime.getClientContext().getOptions().setEnabled(task.mode);
        }
    }
}
