/*
 * A preference modifier that empties the whole preference file through the editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class ClearModifier implements PreferenceModifier {
    final PreferenceStore owner;

    ClearModifier(PreferenceStore store) {
        this.owner = store;
    }

    @Override
    public void putValue(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // Ignores the preferences, and the clear takes effect only when the editor is committed or
        // applied.
        editor.clear();
    }
}
