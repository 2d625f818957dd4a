package com.apptimize;

import android.content.SharedPreferences;

/** One edit of PreferenceStore's preferences, run under its process lock. */
interface PreferenceModifier {
    /**
     * preferences still shows the values from before this edit; the changes go into editor.
     */
    void putValue(SharedPreferences preferences, SharedPreferences.Editor editor);
}
