/*
 * Builds a one-entry JSON object for this record, using a key and a value taken from a string
 * table that the static initializer fills once when the class loads.
 */
package com.apptimize;

import org.json.JSONObject;

public class JsonRecord extends BaseJson {

    private static final String[] strings;

    @Override
    public JSONObject toJson() throws org.json.JSONException {
        JSONObject json = new JSONObject();
        json.put(strings[1], strings[0]);
        return json;
    }

    static {
        // Each entry is XORed one char at a time, with the key picked by position mod 5, so
        // position 7 uses the case 2 key; every result is interned.
        String[] encoded = {"", ""};
        String[] partial = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each string is XORed with a repeating five-value key
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 33;
                        break;
                    case 1:
                        key = 48;
                        break;
                    case 2:
                        key = 120;
                        break;
                    case 3:
                        key = 99;
                        break;
                    default:
                        key = 75;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            partial[index] = new String(chars).intern();
        }
        strings = partial;
    }
}
