/*
 * Adds nothing to Logger; it is Logger under another class name.
 */
package com.apptimize;

class ApptimizeLog extends Logger {
}
