package com.apptimize;

/** Run on the library's executor by the watchdog: shows the executor is running. */
class SyncTask2 extends DebugFlags {
    final PollingThread owner;

    SyncTask2(PollingThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Each run bumps the counter, so an unchanged value means no run since the last look.
        owner.lastState++;
    }
}
