/*
 * Resolves names to aliases through an AliasMap, returning the name unchanged when no alias is
 * found. It also holds two strings decoded when the class loads.
 */
package com.apptimize;

import java.util.Map;

class Lookup {
    private static final String prefix = decode("");
    /**
     * Must stay below prefix: static fields initialize in text order, and withPrefix would
     * otherwise read prefix as null and build a string starting with "null".
     */
    private static final String prefixed = withPrefix(decode(""));

    private static final Map<String, String> aliases = new AliasMap();

    private static String withPrefix(String s) {
        return prefix + s;
    }

    public static String resolveAlias(String name) {
        String alias = aliases.get(name);
        return alias != null ? alias : name;
    }

    // Decodes an XOR-encoded string.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
