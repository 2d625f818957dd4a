/*
 * Submits a ScheduleSetupAction to the core, and the action receives this task so that setupAgain
 * is available to it.
 */
package com.apptimize;

final class ScheduleSetupTask extends DebugFlags {
    final boolean setupAgain;

    ScheduleSetupTask(boolean setupAgain) {
        this.setupAgain = setupAgain;
    }

    @Override
    public void run() {
        ApptimizeCore.submit(new ScheduleSetupAction(this));
    }

}
