package com.apptimize;

import android.content.Context;

/** The mode PreferenceStore opens its preferences with: shared between the app's processes. */
class PreferenceModes {
    @SuppressWarnings("deprecation")
    static final int PROCESS_MODE = Context.MODE_MULTI_PROCESS;
}
