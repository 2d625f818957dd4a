package com.apptimize;

/** A variable of a generic type (a list or a dictionary), with the name of its element type. */
class TypedVariable extends Variable {
    private final String typeParameterName;

    TypedVariable(String name, String typeName, String typeParameterName, boolean usesDefaultValue, Object value) {
        super(name, typeName, usesDefaultValue, value);
        this.typeParameterName = typeParameterName;
    }

    String getTypeParameterName() {
        return typeParameterName;
    }

    @Override
    Object extra() {
        // Variable.toJson writes this under "extra", and fromJson passes it back as the type
        // parameter.
        return typeParameterName;
    }
}
