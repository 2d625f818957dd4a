/*
 * Under the StateManager's lock, applies the update and makes its state active only when no state
 * is active yet or the active state's sequence number is not higher than this one, so an older
 * update that arrives late cannot replace a newer one. The callback then runs outside the lock,
 * whether or not the update was applied.
 */
package com.apptimize;

import java.util.Set;

/** After the interceptors: applies a new config, keeps its state as the one in force, runs the callback. */
class LocalUpdateTask extends DebugFlags {
    final StateManager owner;
    final int sequenceNumber;
    final StoredState newState;
    final ExperimentConfig config;
    final ConfigSnapshot variables;
    final Set<Long> sessionIds;
    final EvaluationContext context;
    final DebugFlags callback;

    LocalUpdateTask(StateManager owner, int sequenceNumber, StoredState newState, ExperimentConfig config,
                    ConfigSnapshot variables, Set<Long> sessionIds, EvaluationContext context, DebugFlags callback) {
        this.owner = owner;
        this.sequenceNumber = sequenceNumber;
        this.newState = newState;
        this.config = config;
        this.variables = variables;
        this.sessionIds = sessionIds;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (owner) {
            StoredState current = owner.activeState.getState();
            // For example, an active state at 7 skips an update at 5 but applies another update at
            // 7 again.
            if (current == null || current.getConfig().getSequenceNumber() <= sequenceNumber) {
                StateManager.callProcessUpdate(owner, config, variables, newState, sessionIds, context);
                owner.activeState.setState(newState);
            }
        }
        if (callback != null) callback.run();
    }
}
