/*
 * Holds one record built from JSON: a RecordInfo descriptor plus two strings, each read under a
 * STRINGS key. With a private constructor, fromJson is the only way to create one, and toJson
 * wraps the record in a SyncRecordJson.
 */
package com.apptimize;

import org.json.JSONObject;

public class SyncRecord {
    public final RecordInfo descriptor;
    public final String key;
    public final String data;
    static final String[] STRINGS;

    // strings are kept obfuscated and decoded when the class is loaded
    static {
        String[] encoded = { "", "", "" };
        int[] key = { 105, 17, 85, 70, 125 };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                // Each character is XORed with the key entry at its position modulo five.
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    private SyncRecord(RecordInfo descriptor, String key, String data) {
        this.descriptor = descriptor;
        this.key = key;
        this.data = data;
    }

    /**
     * A missing key makes getJSONObject or getString throw JSONException, so no partial record is
     * built.
     */
    public static SyncRecord fromJson(JSONObject entry) throws org.json.JSONException {
        return new SyncRecord(RecordInfo.fromJson(entry.getJSONObject(STRINGS[2])),
            entry.getString(STRINGS[0]),
            entry.getString(STRINGS[1]));
    }

    public JSONObject toJson() {
        return new SyncRecordJson(this);
    }
}
