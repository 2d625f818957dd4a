package com.apptimize;

/** A property of the app or device (such as a version), compared as a dotted version. */
class ExpressionValueSource extends ValueSource {
    ExpressionValueSource(String property) {
        super(property);
    }

    @Override
    Object getValue(EvaluationContext context) {
        // Goes through the value lookup, which sees attributes only.
        return context.getValueLookup().getValue(name);
    }

    @Override
    boolean usesInitialCacheValue(EvaluationContext context) {
        // Always true for this source.
        return true;
    }

    @Override
    String jsonKey() {
        return "property";
    }
}
