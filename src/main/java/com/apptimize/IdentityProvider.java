package com.apptimize;

/** Holds the app build identity that initialize() installs (see ApptimizeImageLoader). */
final class IdentityProvider {
    /**
     * volatile, so a value installed on one thread is seen by readers on others. It is null until
     * install runs.
     */
    private static volatile String identity;

    static void install(String value) {
        identity = value;
    }

    static String current() {
        return identity;
    }
}
