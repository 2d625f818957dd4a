package com.apptimize;

/** Refreshes enrollment when a flag set changes. */
class FlagSetListener {
    private final ExperimentManager owner;

    FlagSetListener(ExperimentManager owner) {
        this.owner = owner;
    }

    /**
     * Any flag set change re-evaluates the feature-flag attribute on the owner.
     */
    void onFlagSetsChanged() {
        owner.refreshAttribute(AttributeType.FEATURE_FLAG);
    }
}
