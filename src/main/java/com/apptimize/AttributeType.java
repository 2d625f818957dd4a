package com.apptimize;

/** Kinds of user attributes; each kind keeps its keys under its own prefix. */
enum AttributeType {
    DEFAULT, CUSTOM, FEATURE_FLAG, PROVIDED, ENROLLMENT, USER_PROFILE, USER_SEGMENT, USER_HISTORY, USER_COHORT, LABEL;

    String getPrefix() {
        return name().toLowerCase() + ".";
    }

    /** The key without this kind's prefix, or null when the key is not of this kind. */
    String getUnqualifiedKey(String key) {
        // For example, "custom.plan" with CUSTOM gives "plan". With DEFAULT, or with a null key,
        // it gives null.
        return key != null && key.startsWith(getPrefix()) ? key.substring(getPrefix().length()) : null;
    }
}
