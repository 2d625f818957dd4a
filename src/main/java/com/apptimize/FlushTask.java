package com.apptimize;

/** Posted to the main looper by the watchdog: shows the main thread is running. */
class FlushTask extends DebugFlags {
    final PollingThread owner;

    FlushTask(PollingThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The watchdog takes this bump as proof that the main looper ran the task.
        owner.lastVersion++;
    }
}
