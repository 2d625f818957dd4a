/*
 * A Runnable base with its own static flags; its enabled hides DebugSettings.enabled.
 */
package com.apptimize;

abstract class DebugFlags extends DebugSettings {
    static boolean enabled = false;
    static boolean toggle = false;
}
