/*
 * Keeps one AttributeMap per (class, name, index) in a shared bounded cache, so repeated lookups
 * return the same instance. It also rewrites one JSON field through Lookup.resolveAlias.
 */
package com.apptimize;

import java.util.Map;

public class MethodHandleCache {
    private static final String[] lookupStrings = {
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Reverses the XOR encoding of the string constants above.
     */
    private static String decode(String encoded) {
        char[] code = encoded.toCharArray();
        for (int i = 0; i < code.length; i++) {
            int smallKey;
            switch (i % 5) {
                case 0:
                    smallKey = 115;
                    break;
                case 1:
                    smallKey = 96;
                    break;
                case 2:
                    smallKey = 46;
                    break;
                case 3:
                    smallKey = 85;
                    break;
                default:
                    smallKey = 17;
                    break;
            }
            code[i] = (char) (code[i] ^ smallKey);
        }
        return new String(code).intern();
    }

    /**
     * The cache is static, so all callers share it, and it holds at most 10000 entries, with
     * eviction left to BoundedCache.
     */
    private static final BoundedCache<CacheKey, AttributeMap> cache = new BoundedCache<>(10000);

    public static AttributeMap getOrCreate(Class clazz, String name, Integer index) {
        // Class and name are required and are rejected with IllegalArgumentException; index may be
        // null and is part of the key.
        if (clazz == null) {
            throw new IllegalArgumentException(lookupStrings[2]);
        } else if (name == null) {
            throw new IllegalArgumentException(lookupStrings[3]);
        }

        CacheKey key = new CacheKey(clazz, name, index);
        AttributeMap attr = cache.get(key);
        // On a miss, the AttributeMap is built from a MemberDescriptor of the same three values
        // and stored for later calls.
        if (attr == null) {
            attr = new AttributeMap(new MemberDescriptor(clazz, index, name));
            cache.put(key, attr);
        }
        return attr;
    }

    static void decodeField(Map<String, Object> jsonObject) {
        // Changes the passed map in place: only a String value is resolved and written under a
        // second key, and a missing or non-string value leaves the map unchanged.
        Object field = jsonObject.get(lookupStrings[0]);
        if (field instanceof String) {
            String fieldString = (String) field;
            jsonObject.put(lookupStrings[1], Lookup.resolveAlias(fieldString));
        }
    }
}
