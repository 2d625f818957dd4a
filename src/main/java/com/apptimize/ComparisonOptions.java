/*
 * Comparison options, where case is ignored unless ignoreCase is cleared.
 */
package com.apptimize;

class ComparisonOptions {
    boolean ignoreCase = true;
}
