package com.apptimize;

/** Merges the config's extra settings into the SdkConfig being built. */
class EventRecorder extends VisitorBase {
    private final ConfigBuilder builder;

    EventRecorder(ConfigBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean visit(ExperimentExtra extra) {
        // Each extra that is visited goes to the builder, in visit order.
        builder.withExtra(extra.value);
        return true;
    }

    /** The extras belong to the config, not to a test, so no test's exclusion holds them back. */
    static void setExclusionFilter(EventRecorder recorder, ExclusionFilter filter) {
    }
}
