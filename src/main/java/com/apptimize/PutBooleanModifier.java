package com.apptimize;

import android.content.SharedPreferences;

class PutBooleanModifier implements PreferenceModifier {
    final PreferenceStore owner;
    final String key;
    final boolean value;

    PutBooleanModifier(PreferenceStore store, String str, boolean z) {
        this.owner = store;
        this.key = str;
        this.value = z;
    }

    @Override
    public void putValue(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putBoolean(this.key, this.value);
    }
}
