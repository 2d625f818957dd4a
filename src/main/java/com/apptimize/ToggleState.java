/*
 * Holds one process-wide boolean flag, which is false until some code sets it.
 */
package com.apptimize;

final class ToggleState {
    static boolean flipped;
}
