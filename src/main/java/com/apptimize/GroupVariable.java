package com.apptimize;

/** A variable that belongs to a group of variables: it still applies while its test is inactive. */
class GroupVariable extends Variable {
    /**
     * Same fields as Variable. The subclass alone marks group membership.
     */
    GroupVariable(String name, String typeName, boolean usesDefaultValue, Object value) {
        super(name, typeName, usesDefaultValue, value);
    }
}
