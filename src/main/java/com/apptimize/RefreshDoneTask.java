package com.apptimize;

/** Ends a reload of the stored snapshot: runs the callback. */
class RefreshDoneTask extends DebugFlags {
    final StateManager owner;
    final DebugFlags callback;

    RefreshDoneTask(StateManager owner, DebugFlags callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null callback is allowed, and the task then does nothing.
        if (callback != null) callback.run();
    }
}
