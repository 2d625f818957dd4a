/*
 * A Logger subclass that adds nothing; calls made through it reach Logger's static methods.
 */
package com.apptimize;

class SdkLog extends Logger {
}
