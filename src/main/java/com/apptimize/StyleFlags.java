/*
 * Holds one mutable static int, initially zero, shared by the whole process.
 */
package com.apptimize;

class StyleFlags {
    static int loopFlag = 0;
}
