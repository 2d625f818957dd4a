/*
 * Reads an app's first install time from a PackageInfo, in epoch milliseconds.
 */
package com.apptimize;

import android.content.pm.PackageInfo;

class PackageUtils {

    public static long getFirstInstallTime(final PackageInfo info) {
        return info.firstInstallTime;
    }

}
