/*
 * Holds one process-wide mutable int, zero until some code assigns it.
 */
package com.apptimize;

class MessageState {
    static int debugFlag = 0;
}
