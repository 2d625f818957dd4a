package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * ExperimentManager's enrollment engine. The StateManager evaluates the configs (audience, forced tests) and
 * builds the snapshot; this class asks it to, takes each new snapshot as the config in force and reports the
 * change to its listener. Without a StateManager the config in force stays as it is.
 */
class EnrollmentManager implements ViewTreeCallbacks {
    private final TestHolder testHolder;
    private final ExperimentManager owner;
    private final SessionInfo sessionInfo;
    private EnrollmentStateListener listener;
    private ExperimentSnapshot config;
    private RunState lastRun;
    /**
     * Volatile because refresh, recordExperimentEvent and flush read it without the lock; each
     * reads it once into a local.
     */
    private volatile StateManager states;

    EnrollmentManager(TestHolder testHolder, CustomizationStorage localStorage, CustomizationStorage remoteStorage,
                      List sources, ExperimentManager owner, SessionInfo sessionInfo, FeatureFlagStore featureFlags,
                      String customerUserId, String userId, String appReleaseId, SdkConfig sdkConfig,
                      List<String> flagSetNames) {
        this.testHolder = testHolder;
        this.owner = owner;
        this.sessionInfo = sessionInfo;
    }

    void setListener(EnrollmentStateListener listener) {
        this.listener = listener;
    }

    /** Joins the StateManager (launch() calls this once it exists) and takes the snapshot it has. */
    void attach(StateManager stateManager) {
        states = stateManager;
        stateManager.addObserver(this);
        // Picks up a snapshot the StateManager already held before this observer was added.
        flush();
    }

    @Override
    public void onSnapshotChanged(ExperimentSnapshot oldSnapshot, ExperimentSnapshot newSnapshot, ChangeOrigin origin) {
        // A snapshot already in force is skipped, so one change is not installed and announced
        // twice.
        if (newSnapshot != getCurrentConfig()) {
            install(newSnapshot, new EnrollmentUpdateCallback(owner, true, owner.counters.snapshot(), null));
        }
    }

    /** Re-evaluates the config in force for this context and these selected (forced) tests. */
    void refresh(CounterSnapshot counters, Set<Long> selectedIds, EvaluationContext context, DebugSettings callback) {
        StateManager sm = states;
        if (sm == null) {
            // Without a StateManager the config in force is installed again; since it equals the
            // previous one, only the callback runs and the listener is not called.
            install(config, callback);
        } else {
            SafeRunner.run(ExperimentManager.LOG_TAG,
                    () -> sm.applyRemoteConfig(new ConfigSnapshot(), selectedIds, context, installing(callback)));
        }
    }

    /** A config handed over (fetched, cached or from the dashboard) goes to the StateManager, then is applied. */
    void recordExperimentEvent(AbExperiment experiment, String source, String initialization, boolean byDefault,
                               CounterSnapshot counters, Set<Long> selectedIds, EvaluationContext context,
                               DebugSettings callback) {
        StateManager sm = states;
        if (sm == null) {
            // The config is dropped, not queued, and the callback never runs.
            SdkLog.warn(ExperimentManager.LOG_TAG, "no state manager; config from " + source + " not applied");
            return;
        }
        SafeRunner.run(ExperimentManager.LOG_TAG, () -> sm.applyUpdate((ExperimentConfig) experiment, source,
                initialization, new ConfigSnapshot(), selectedIds, context,
                installing(new EnrollmentUpdateCallback(owner, byDefault, counters, callback))));
    }

    void recordEvent(AbExperiment experiment, String eventName, String eventArg, CounterSnapshot counters,
                     Set<Long> selectedIds, EvaluationContext context, DebugSettings callback) {
        recordExperimentEvent(experiment, eventName, eventArg, false, counters, selectedIds, context, callback);
    }

    void activate(AbExperiment experiment) {
        owner.trackEventAsync(experiment, null, null, true);
    }

    /** Refreshes when the StateManager holds a snapshot that is not in force here. */
    void flush() {
        StateManager sm = states;
        // Compared by identity: an equal but distinct snapshot still triggers a refresh.
        if (sm != null && sm.getSnapshot() != config) {
            owner.refreshEnrollments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        }
    }

    /** No operation is pending any more (the app went to the background). */
    void processPending() {
        flush();
    }

    private DebugFlags installing(final DebugSettings next) {
        return new DebugFlags() {
            @Override
            public void run() {
                // Reads the StateManager's snapshot when the callback runs, not when it was built.
                install(states.getSnapshot(), next);
            }
        };
    }

    private void install(ExperimentSnapshot snapshot, DebugSettings next) {
        ExperimentSnapshot previous;
        // Swapping the config and updating the store happen under the lock; the listener and
        // callback run after it is released.
        synchronized (this) {
            previous = config;
            config = snapshot;
            ExperimentConfig payload = snapshot == null ? null : snapshot.getPayload();
            // A null snapshot or payload clears lastRun and leaves the holder's store as it is.
            lastRun = payload == null ? null : testHolder.getStore().withExperiment(payload);
            if (lastRun != null) testHolder.setStore(lastRun);
        }
        // Compared by identity; installing the same snapshot again does not notify.
        if (previous != snapshot && listener != null) listener.onConfigChanged(previous, snapshot);
        if (next != null) next.run();
    }

    synchronized RunState getLastRun() {
        return lastRun;
    }

    synchronized ExperimentSnapshot getCurrentConfig() {
        return config;
    }

    /** The old user's tests were all unenrolled: the refresh that follows announces the new user's as enrolled. */
    synchronized void updateUserId(String userId) {
        sessionInfo.setUserId(userId);
        // Clearing the config makes the next install differ from it, so the listener sees a change
        // even when the StateManager hands back the same snapshot.
        config = null;
    }

    synchronized Set<Long> getEnrolledTestIds() {
        // Empty until a snapshot is installed, and again after updateUserId.
        return config == null ? Collections.<Long>emptySet() : config.getIds();
    }
}
