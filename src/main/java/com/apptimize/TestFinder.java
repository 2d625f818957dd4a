/*
 * A visitor that finds the test with a given id and keeps the first match in a shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class TestFinder extends VisitorBase {
    private final long testId;
    private final AtomicReference<ExperimentTest> result;

    TestFinder(ExperimentConfig config, long testId, AtomicReference<ExperimentTest> result) {
        this.testId = testId;
        this.result = result;
    }

    @Override
    boolean visitNode(FilterableNode node) {
        // Returns false once a result is set; the first match is never replaced.
        return result.get() == null;
    }

    @Override
    public boolean visit(ExperimentTest test) {
        // If the reference already holds a test before the visit starts, no match is ever set.
        if (result.get() == null && test.getId() == testId) {
            result.set(test);
        }
        return visitNode(test);
    }
}
