/*
 * PreferenceModifier that puts one string under its key through the given editor, leaving commit
 * to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PutStringModifier implements PreferenceModifier {
    final PreferenceStore owner;
    final String key;
    final String value;

    PutStringModifier(PreferenceStore store, String key, String value) {
        this.owner = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void putValue(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // Android documents a null value for putString as the same as removing the key.
        editor.putString(this.key, this.value);
    }
}
