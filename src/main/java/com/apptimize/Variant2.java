/*
 * A two-valued state: active or inactive.
 */
package com.apptimize;

enum Variant2 {
    ACTIVE, INACTIVE
}
