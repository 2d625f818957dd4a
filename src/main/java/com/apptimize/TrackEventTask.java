/*
 * Holds the arguments of one experiment-event report so it can run later. run() passes them
 * unchanged to the owner's trackExperimentEvent. The owner stays strongly referenced until then.
 */
package com.apptimize;

class TrackEventTask extends DebugFlags {
    private final ExperimentManager owner;
    private final AbExperiment experiment;
    private final String eventName;
    private final String historyIdentifier;
    private final boolean byDefault;

    TrackEventTask(ExperimentManager owner, AbExperiment experiment, String eventName, String historyIdentifier,
                   boolean byDefault) {
        this.owner = owner;
        this.experiment = experiment;
        this.eventName = eventName;
        this.historyIdentifier = historyIdentifier;
        this.byDefault = byDefault;
    }

    @Override
    public void run() {
        owner.trackExperimentEvent(experiment, eventName, historyIdentifier, byDefault);
    }
}
