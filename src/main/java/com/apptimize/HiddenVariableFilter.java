package com.apptimize;

/** False for a test that has ended: the user stays in it, but its variables are no longer given. */
class HiddenVariableFilter extends Processor<ExperimentTest, Boolean> {
    HiddenVariableFilter() {
        super(ExperimentTest.class, true);
    }

    @Override
    protected Boolean evaluate(ExperimentTest test) {
        Long end = test.getEndTime();
        // No end time means the test never ends. At the end instant itself the test already counts
        // as ended.
        return end == null || end > System.currentTimeMillis();
    }
}
