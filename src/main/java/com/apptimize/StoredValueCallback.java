/*
 * Gives each install one stable key. The first call generates a random UUID and writes it to the
 * editor; later calls return the stored key.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the stored install key, creating and storing one when there is none. */
class StoredValueCallback implements PreferenceModifier {
    static final String KEY = "installKey";

    final AtomicReference<String> result;

    StoredValueCallback(AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void putValue(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String value = preferences.getString(KEY, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            editor.putString(KEY, value);
        }
        // The result is set whether the key was read or created. A new key is saved only once the
        // caller commits or applies the editor.
        result.set(value);
    }
}
