/*
 * A visitor that adds each visited ExperimentTest to the caller's list, in visit order.
 */
package com.apptimize;

import java.util.List;

class TestCollector extends VisitorBase {
    private final List<ExperimentTest> result;

    /**
     * The config argument is not kept.
     */
    TestCollector(ExperimentConfig config, List<ExperimentTest> result) {
        this.result = result;
    }

    @Override
    public boolean visit(ExperimentTest test) {
        result.add(test);
        return true;
    }
}
