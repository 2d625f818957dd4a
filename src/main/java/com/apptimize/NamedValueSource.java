package com.apptimize;

/** A named value of the evaluation state (session values). */
class NamedValueSource extends ValueSource {
    NamedValueSource(String name) {
        super(name);
    }

    String getName() {
        return name;
    }

    @Override
    Object getValue(EvaluationContext context) {
        // Null when the session state holds no value under this name.
        return context.getState().getNamedValues().get(name);
    }

    @Override
    String jsonKey() {
        return "named";
    }
}
