package com.apptimize;

/** A dynamic variable the app declares: a name, a type and a default value. Its value is read through the runtime. */
public class ApptimizeVar<T> {
    static final String STRING = "string";
    static final String DOUBLE = "double";

    final String name;
    final String typeName;
    final String typeParameterName;
    /**
     * Volatile: it can be replaced after construction and read from other threads without a lock.
     */
    volatile T defaultValue;

    ApptimizeVar(String name, String typeName, String typeParameterName, T defaultValue) {
        this.name = name;
        this.typeName = typeName;
        this.typeParameterName = typeParameterName;
        this.defaultValue = defaultValue;
    }

    /** Declares a string variable; declaring the same name and default again gives the first one. */
    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        // register may return an earlier instance, so callers must keep the returned object, not
        // the one built here.
        return VariableRegistry.register(new ApptimizeVar<>(name, STRING, null, defaultValue));
    }

    /** Declares a double variable; declaring the same name and default again gives the first one. */
    public static ApptimizeVar<Double> createDouble(String name, Double defaultValue) {
        // typeParameterName is null for plain scalar types like string and double.
        return VariableRegistry.register(new ApptimizeVar<>(name, DOUBLE, null, defaultValue));
    }
}
