/*
 * A visitor that appends the experiment of each ExperimentPayload it visits to the caller's list,
 * returning true each time.
 */
package com.apptimize;

import java.util.List;

class ExperimentCollector extends VisitorBase {
    private final List<Experiment> result;

    ExperimentCollector(ExperimentConfig config, List<Experiment> result) {
        this.result = result;
    }

    @Override
    public boolean visit(ExperimentPayload payload) {
        result.add(payload.getExperiment());
        return true;
    }
}
