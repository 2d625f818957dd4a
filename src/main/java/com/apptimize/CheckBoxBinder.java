/*
 * Registers one boolean property of CompoundButton with the action registry. It pairs a Boolean
 * value codec with a reflective accessor, and takes both the property key and the reflected member
 * name from a string table decoded at class load.
 */
package com.apptimize;

import android.widget.CompoundButton;

/**
 * Registers a reflective boolean property of CompoundButton.
 */
public class CheckBoxBinder {
    private static final String[] strings = decodeStrings(new String[] {"", ""});

    public static void bindCheckBox(ActionRegistry registry) {
        // The key is strings[0] and the member name is strings[1], so the table order must match
        // these indices.
        registry.registerAndHook(PropertyKey.of(
                strings[0],
                PropertyScope.STANDARD,
                ValueCodec.forType(Boolean.class),
                ReflectiveProperty.create(
                        CompoundButton.class,
                        boolean.class,
                        strings[1]
                )
        ));
    }

    // The string table is stored XOR-encoded and decoded once when the class loads.
    private static String[] decodeStrings(String[] encoded) {
        // Each character is XORed with key[pos % 5], so the key restarts at every sixth character.
        final int[] key = {52, 81, 16, 46, 46};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

}
