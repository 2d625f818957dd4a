package com.apptimize;

/** Tells the dashboard the variables and keys again when the experiments change. */
class StateListener implements ExperimentListener {
    final MessageHandler handler;

    StateListener(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onExperimentsChanged() {
        // Both are sent on every change, variables first, then keys.
        handler.sendVariables();
        handler.sendKeys();
    }
}
