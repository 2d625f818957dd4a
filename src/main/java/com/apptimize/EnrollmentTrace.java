/*
 * Sends enrollment messages to the inherited trace logger's logMessage.
 */
package com.apptimize;

class EnrollmentTrace extends TraceLogger {
    static void log(String message) {
        logMessage(message);
    }
}
