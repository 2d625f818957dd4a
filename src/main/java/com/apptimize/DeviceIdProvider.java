package com.apptimize;

import android.content.Context;
import android.provider.Settings;

/** The device id: the platform's per-app Android id, or "" when there is none. */
class DeviceIdProvider {
    static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers never receive null from here.
        return id == null ? "" : id;
    }
}
