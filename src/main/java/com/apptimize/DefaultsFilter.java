package com.apptimize;

/** The default variant of a test: its first one. */
class DefaultsFilter extends Processor<ExperimentTest, Variant> {
    DefaultsFilter() {
        super(ExperimentTest.class, null);
    }

    @Override
    protected Variant evaluate(ExperimentTest test) {
        // A test without variants has no default: null.
        return test.getVariants().isEmpty() ? null : test.getVariants().get(0);
    }
}
