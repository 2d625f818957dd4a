package com.apptimize;

/** Reports the results of a config update: the bundles now in force and their revision. */
class NotifyResultsAction extends DebugFlags {
    final NotifyResultsTask owner;

    NotifyResultsAction(NotifyResultsTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reads the task's results when this runs, not when it was created. Its only effect is the
        // log line.
        ConfigSnapshot results = owner.newResults;
        Logger.debug(StateManager.TAG, "results revision " + results.getRevision() + ": " + results.getItems().size() + " bundles");
    }
}
