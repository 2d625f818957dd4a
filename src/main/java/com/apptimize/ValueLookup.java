/*
 * Read access to values by key, with a separate presence check.
 */
package com.apptimize;

interface ValueLookup {
    Object getValue(String key);

    boolean hasValue(String key);
}
