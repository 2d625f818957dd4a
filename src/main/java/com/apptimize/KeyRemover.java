/*
 * A preference edit for the customer user id: a null value removes the key, and any other value is
 * stored as a string; committing the editor is left to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

/** Stores the customer user id, or removes it when null. */
class KeyRemover implements PreferenceModifier {
    static final String KEY = "customerUserId";

    final String value;

    KeyRemover(String value) {
        this.value = value;
    }

    @Override
    public void putValue(SharedPreferences preferences, SharedPreferences.Editor editor) {
        if (value == null) {
            editor.remove(KEY);
        } else {
            editor.putString(KEY, value);
        }
    }
}
