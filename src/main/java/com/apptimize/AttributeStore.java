package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records of user data (profile, segment, history, cohort), one map per kind that has values. */
class AttributeStore {
    private final ConfigStore store;

    AttributeStore(ConfigStore store) {
        this.store = store;
    }

    List<Map<String, Object>> userData() {
        List<Map<String, Object>> data = new ArrayList<>();
        // Fixed order: profile, segment, history, cohort. Empty kinds are left out, so a list
        // position does not identify a kind.
        for (AttributeType type : new AttributeType[]{AttributeType.USER_PROFILE, AttributeType.USER_SEGMENT,
                AttributeType.USER_HISTORY, AttributeType.USER_COHORT}) {
            Map<String, Object> values = store.getOf(type);
            if (!values.isEmpty()) data.add(values);
        }
        return data;
    }
}
