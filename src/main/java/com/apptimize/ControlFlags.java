/*
 * A mutable static flag, false until some code sets it.
 */
package com.apptimize;

class ControlFlags {
    static boolean firstChildOnly = false;
}
