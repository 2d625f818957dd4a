/*
 * A visitor that gathers the snapshots of every visited config's experiments into a list the
 * caller owns.
 */
package com.apptimize;

import java.util.List;

class SnapshotCollector extends VisitorBase {
    private final List<Snapshot> result;

    /**
     * The config argument is not kept.
     */
    SnapshotCollector(ExperimentConfig config, List<Snapshot> result) {
        this.result = result;
    }

    @Override
    public boolean visit(ExperimentConfig config) {
        // Appends without checking, so a second visit adds duplicates.
        for (Experiment experiment : config.getExperiments()) {
            result.addAll(experiment.getSnapshots());
        }
        return true;
    }
}
