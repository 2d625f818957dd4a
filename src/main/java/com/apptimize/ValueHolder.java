/*
 * Pairs any value with an Integer. Only the Integer can be read back.
 */
package com.apptimize;

class ValueHolder {
    private final Object value;
    private final Integer integer;

    ValueHolder(Object value, Integer integer) {
        this.value = value;
        this.integer = integer;
    }

    Integer getInteger() {
        return integer;
    }
}
