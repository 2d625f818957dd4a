package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** The user values that come with the SDK config. */
class UserInfo {
    private final Map<String, String> values;

    UserInfo(Map<String, String> values) {
        this.values = values;
    }

    Map<String, String> currentState() {
        // Always a fresh copy, empty when there are no values, so callers may change it.
        return values == null ? new HashMap<String, String>() : new HashMap<>(values);
    }
}
