/*
 * Property scope with a single value, whose name PropertyKey.describe writes out.
 */
package com.apptimize;

enum PropertyScope {
    STANDARD
}
