package com.apptimize;

/** Reads the parts of an ApptimizeVar. */
final class VariableAccessor {
    static String getKey(ApptimizeVar<?> var) {
        return var.name;
    }

    /** The key its variants are stored under in the experiment config. */
    static String getPrivateName(ApptimizeVar<?> var) {
        // Returns the same name as getKey; both read var.name.
        return var.name;
    }

    static String getTypeName(ApptimizeVar<?> var) {
        return var.typeName;
    }

    static String getTypeParameterName(ApptimizeVar<?> var) {
        return var.typeParameterName;
    }

    static Object getDefaultValue(ApptimizeVar<?> var) {
        return var.defaultValue;
    }
}
