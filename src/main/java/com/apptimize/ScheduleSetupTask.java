package com.apptimize;

final class ScheduleSetupTask extends DebugFlags {
    final boolean setupAgain;

    ScheduleSetupTask(boolean b) {
        this.setupAgain = b;
    }

    @Override
    public void run() {
        ApptimizeCore.submit(new ScheduleSetupAction(this));
    }

}
