/*
 * Carries a new ConfigSnapshot to the state manager by running a NotifyResultsAction through
 * SafeRunner under the StateManager tag; the action gets both values through this task.
 */
package com.apptimize;

class NotifyResultsTask extends DebugFlags {
    final StateManager owner;
    final ConfigSnapshot newResults;

    NotifyResultsTask(StateManager manager, ConfigSnapshot newResults) {
        this.owner = manager;
        this.newResults = newResults;
    }

    @Override
    public void run() {
        SafeRunner.run(StateManager.TAG, new NotifyResultsAction(this));
    }
}
