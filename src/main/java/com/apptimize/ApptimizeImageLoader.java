package com.apptimize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Works out the identity of the installed app build; stored state is tagged with it. */
final class ApptimizeImageLoader {
    static String create(Context context) {
        String name = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(name, 0);
            // Changes on every update: for example "com.example.app:12:1700000000000", where the
            // last field is lastUpdateTime in ms.
            return name + ":" + info.versionCode + ":" + info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, only its name is used.
            return name;
        }
    }
}
