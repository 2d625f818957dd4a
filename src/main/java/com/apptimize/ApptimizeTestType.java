/*
 * Lists the kinds of test, and ParseName maps a lowercase type name back to its constant.
 */
package com.apptimize;

import java.util.Locale;

enum ApptimizeTestType {
    CODE_BLOCK, VISUAL, DYNAMIC_VARIABLES, FEATURE_FLAG, UNKNOWN;

    static ApptimizeTestType ParseName(String name) {
        for (ApptimizeTestType type : values()) {
            // For example, "feature_flag" matches FEATURE_FLAG, and null matches UNKNOWN, whose
            // type name is null.
            if (java.util.Objects.equals(type.getTypeName(), name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    String getTypeName() {
        return this == UNKNOWN ? null : name().toLowerCase(Locale.ROOT);
    }
}
