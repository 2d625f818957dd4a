/*
 * One preference edit that writes a boolean under a key into the editor it is given. It does not
 * commit; whoever applies the modifier, such as WritePreferenceTask, does that.
 */
package com.apptimize;

import android.content.SharedPreferences;

class PutBooleanModifier implements PreferenceModifier {
    final PreferenceStore owner;
    final String key;
    final boolean value;

    PutBooleanModifier(PreferenceStore store, String key, boolean value) {
        this.owner = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void putValue(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // The preferences argument is not read here; only the editor is changed.
        editor.putBoolean(this.key, this.value);
    }
}
