package com.apptimize;

class NotifyResultsTask extends DebugFlags {
    final StateManager owner;
    final ConfigSnapshot newResultsV3;

    NotifyResultsTask(StateManager manager, ConfigSnapshot newResults) {
        this.owner = manager;
        this.newResultsV3 = newResults;
    }

    @Override
    public void run() {
        SafeRunner.run(StateManager.TAG, new NotifyResultsAction(this));
    }
}
