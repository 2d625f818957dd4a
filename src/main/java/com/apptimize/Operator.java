/*
 * Condition operators whose wire form is the lower-cased constant name, with UNSUPPORTED as the
 * fallback for any unknown name.
 */
package com.apptimize;

import java.util.Locale;

enum Operator {
    EQUALS, NOT_EQUALS, MATCHES_REGEX, NOT_MATCHES_REGEX, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN,
    LESS_THAN_OR_EQUAL, IS_TRUE, MATCHES_PAIRS, IN_LIST, NOT_IN_LIST, INTERSECTS, AND, OR, NOT, CONDITION_IS_NULL,
    CONDITION_IS_NOT_NULL, ATTRIBUTE_IS_NULL, ATTRIBUTE_IS_NOT_NULL, ATTRIBUTE_IS_DEFINED, ATTRIBUTE_IS_NOT_DEFINED,
    OPERATOR_IS_SUPPORTED, OPERATOR_IS_UNSUPPORTED, UNSUPPORTED;

    // the wire name is the lower-case constant name
    static Operator fromString(String name) {
        for (Operator op : values()) {
            // Matching is case-sensitive on the lower-case form: "equals" gives EQUALS, while
            // "EQUALS" or null give UNSUPPORTED.
            if (op.toString().equals(name)) {
                return op;
            }
        }
        return UNSUPPORTED;
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the lower-casing the same on every device locale.
        return name().toLowerCase(Locale.ROOT);
    }
}
