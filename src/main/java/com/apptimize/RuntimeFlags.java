/*
 * Holds one static int field; nothing in this file reads or sets it.
 */
package com.apptimize;

class RuntimeFlags {
    static int loopFlag;
}
