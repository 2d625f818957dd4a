/*
 * A two-valued enum for an on or off outcome.
 */
package com.apptimize;

enum Decision {
    ENABLED, DISABLED
}
