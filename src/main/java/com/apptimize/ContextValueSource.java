/*
 * Looks up its name in the evaluation context's value lookup on every call, so the value follows
 * the current attributes; it is written to JSON under "attribute".
 */
package com.apptimize;

/** A user attribute. */
class ContextValueSource extends ValueSource {
    ContextValueSource(String attribute, ClientContext clientContext) {
        super(attribute);
    }

    @Override
    Object getValue(EvaluationContext context) {
        return context.getValueLookup().getValue(name);
    }

    @Override
    String jsonKey() {
        return "attribute";
    }
}
