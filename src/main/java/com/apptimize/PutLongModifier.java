/*
 * PreferenceModifier that puts one long under its key through the given editor; it neither reads
 * the preferences nor commits.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PutLongModifier implements PreferenceModifier {
    final PreferenceStore owner;
    final String key;
    final long value;

    PutLongModifier(PreferenceStore store, String key, long value) {
        this.owner = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void putValue(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putLong(this.key, this.value);
    }
}
