/*
 * Holds one static int field; nothing in this file reads or sets it.
 */
package com.apptimize;

final class RegistryGuard {
    static int state;
}
