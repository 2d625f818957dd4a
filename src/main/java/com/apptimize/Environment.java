package com.apptimize;

/** Build-time switches of the library; all off. */
class Environment {
    /** Keep the launch file in the shared directory instead of the file store. */
    static boolean useSharedDirectory = false;
    /** Check that channel arguments are serializable. */
    static boolean strictChecks = false;
    /** Report drawables that cannot be described. */
    static boolean debug = false;
}
