/*
 * Converts between Integer and ValueHolder: decode wraps the number as the holder's second
 * constructor argument with a null first argument, and encode reads it back through getInteger.
 */
package com.apptimize;

public class IntegerConverter implements Converter<Integer, ValueHolder> {
    @Override
    public ValueHolder decode(Integer from) {
        return new ValueHolder(null, from);
    }

    @Override
    public Integer encode(ValueHolder to) {
        return to.getInteger();
    }

    @Override
    public Class<Integer> getSourceType() {
        return Integer.class;
    }

    @Override
    public Class<ValueHolder> getTargetType() {
        return ValueHolder.class;
    }
}
