package com.apptimize;

import org.json.JSONObject;

/** One action of an ActionVariant, stamped with the id of its test. */
class Action {
    final JSONObject data;
    private long testId;

    Action(JSONObject data) {
        this.data = data;
    }

    /**
     * Stamped after construction; until then getTestId() returns 0.
     */
    void setTestId(long testId) {
        this.testId = testId;
    }

    long getTestId() {
        return testId;
    }
}
