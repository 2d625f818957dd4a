/*
 * Lookup of strings by key, plus commit and close calls.
 */
package com.apptimize;

interface PropertyStore {
    String get(String key);

    void commit();

    void close();
}
