/*
 * Its value is the string it was built with, whatever the context; it is written under the "value"
 * key.
 */
package com.apptimize;

/** A constant string. */
class LiteralValueSource extends ValueSource {
    LiteralValueSource(String value) {
        super(value);
    }

    @Override
    Object getValue(EvaluationContext context) {
        return name;
    }

    @Override
    String jsonKey() {
        return "value";
    }
}
