/*
 * Captures the arguments StateManager.callApplyIfNewer needs, so the call can run later as a task.
 * run passes them through unchanged and then invokes the optional callback.
 */
package com.apptimize;

import java.util.Set;

/** Applies a stored config unless a newer one is in force, then runs the callback. */
class ApplyIfNewerTask extends DebugFlags {
    final StateManager owner;
    final Config2 value;
    final ConfigSnapshot variables;
    final StoredState state;
    final Set<Long> sessionIds;
    final EvaluationContext context;
    final DebugFlags callback;

    ApplyIfNewerTask(StateManager owner, Config2 value, ConfigSnapshot variables, StoredState state,
                     Set<Long> sessionIds, EvaluationContext context, DebugFlags callback) {
        this.owner = owner;
        this.value = value;
        this.variables = variables;
        this.state = state;
        this.sessionIds = sessionIds;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        StateManager.callApplyIfNewer(owner, value, variables, state, sessionIds, context);
        // Runs on the same thread only after the apply call returns; if that call throws, the
        // callback is skipped.
        if (callback != null) callback.run();
    }
}
