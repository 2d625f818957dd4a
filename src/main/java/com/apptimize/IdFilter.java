package com.apptimize;

import java.util.Set;

/** Passes a test whose id is among the selected ids, or every test when none is selected. Nothing outside a test. */
class IdFilter extends Processor<ExperimentTest, Boolean> {
    private final Set<Long> ids;

    IdFilter(Set<Long> ids) {
        super(ExperimentTest.class, false);
        this.ids = ids;
    }

    @Override
    protected Boolean evaluate(ExperimentTest test) {
        // An empty set passes every test. forces, by contrast, passes none when the set is empty.
        return ids.isEmpty() || ids.contains(test.getId());
    }

    /** The test is one of the selected (forced) ones. */
    boolean forces(ExperimentTest test) {
        return ids.contains(test.getId());
    }
}
