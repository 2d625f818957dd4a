/*
 * Fluent builder for IntRecord that holds one int, zero unless withValue sets it; build passes the
 * builder itself to the record.
 */
package com.apptimize;

abstract class RecordBuilder<T extends RecordBuilder<T>> extends BaseBuilder<T, IntRecord> {
    private int value;

    RecordBuilder(EventType client) {
        super(client);
    }

    public T withValue(int value) {
        this.value = value;
        return self();
    }

    public int getValue() {
        return value;
    }

    @Override
    public IntRecord build() {
        return new IntRecord(this);
    }
}
