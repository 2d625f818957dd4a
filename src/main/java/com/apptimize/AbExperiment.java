package com.apptimize;

import java.util.List;

/** An experiment config whose tests can be looked up by id. */
interface AbExperiment {
    /**
     * Returns the test of this experiment that has the given id.
     */
    TestVariant getVariant(long id);

    List<? extends TestVariant> getVariants();
}
