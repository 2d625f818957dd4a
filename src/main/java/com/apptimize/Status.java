/*
 * An enum with two outcomes: matched and unmatched.
 */
package com.apptimize;

enum Status {
    MATCHED, UNMATCHED
}
