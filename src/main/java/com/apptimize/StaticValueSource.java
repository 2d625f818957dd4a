package com.apptimize;

/** A constant number, or a constant string when it is not one. */
class StaticValueSource extends ValueSource {
    StaticValueSource(String value) {
        super(value);
    }

    @Override
    Object getValue(EvaluationContext context) {
        try {
            // "12" gives 12.0 and "abc" gives "abc". "NaN" and "1e3" also parse as numbers.
            return Double.valueOf(name);
        } catch (NumberFormatException e) {
            return name;
        }
    }

    @Override
    String jsonKey() {
        return "number";
    }
}
