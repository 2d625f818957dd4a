package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The config a run uses, with the tests the user selected (forced) and the user's state. Immutable. */
class RunState {
    private final ExperimentConfig experiment;
    private final Set<Long> selectedTestIds;
    private final Map<String, String> userState;

    RunState(ExperimentConfig experiment, Set<Long> selectedTestIds, Map<String, String> userState) {
        this.experiment = experiment;
        // A copy, so later changes to the caller's set never reach this state.
        this.selectedTestIds = Collections.unmodifiableSet(new HashSet<>(selectedTestIds));
        // The user state map is kept as given, not copied.
        this.userState = userState;
    }

    ExperimentConfig getExperiment() {
        return experiment;
    }

    /** A modifiable copy. */
    Set<Long> getSelectedTestIds() {
        return new HashSet<>(selectedTestIds);
    }

    RunState withSelectedTestIds(Set<Long> ids) {
        // Each with-method returns a new state and leaves this one unchanged.
        return new RunState(experiment, ids, userState);
    }

    RunState withUserState(Map<String, String> state) {
        return new RunState(experiment, selectedTestIds, state);
    }

    RunState withExperiment(ExperimentConfig config) {
        return new RunState(config, selectedTestIds, userState);
    }

    /** The sequence number of the run's config, or null without one. */
    Long currentTestId() {
        // The null check comes first, so a missing config gives null rather than an exception.
        return experiment == null ? null : (long) experiment.getSequenceNumber();
    }
}
