/*
 * Static entry point whose only work is calling Apptimize.launch.
 */
package com.apptimize;

public class ApptimizeLauncher {
    public static void start() {
        Apptimize.launch();
    }
}
