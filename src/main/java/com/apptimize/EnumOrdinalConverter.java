/*
 * Converts between enum constants and their ordinal numbers for JSON handling, with
 * Integer.MAX_VALUE standing for null in both directions. The constructor builds an
 * ordinal-to-constant map once, and encode and decode are inverse lookups over it. decode throws
 * JSONException for a number that has no matching constant.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

public class EnumOrdinalConverter<T extends Enum<?>> implements Converter<Number, T> {
    private Class<T> enumType;
    /**
     * Filled once in the constructor from getEnumConstants; for an enum with three constants the
     * keys are 0, 1 and 2.
     */
    private HashMap<Integer, T> ordinalMap = new HashMap<Integer, T>();

    private final static String errorFormat = decode("");

    public EnumOrdinalConverter(Class<T> enumType) {
        this.enumType = enumType;
        for (T obj: enumType.getEnumConstants()) {
            ordinalMap.put(obj.ordinal(), obj);
        }
    }

    @Override
    public Number encode(T in) {
        return (in == null) ? Integer.MAX_VALUE : in.ordinal();
    }

    @Override
    public T decode(Number in) throws JSONException {
        // MAX_VALUE is the value encode writes for null, so it is checked before the map lookup.
        if (in.equals(Integer.MAX_VALUE)) {
            return null;
        } else if (ordinalMap.containsKey(in.intValue())) {
            return ordinalMap.get(in.intValue());
        } else {
            throw new JSONException(String.format(errorFormat, enumType, in.intValue()));
        }
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<T> getTargetType() {
        return enumType;
    }

    // String constants are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
