package com.apptimize;

/** Handed to a registry that calls back when results may be sent. */
class RegistryCallback extends DebugSettings {
    private final ExperimentManager owner;

    RegistryCallback(ExperimentManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Every call from the registry leads to one sendEvents call on the owner.
        owner.sendEvents();
    }
}
