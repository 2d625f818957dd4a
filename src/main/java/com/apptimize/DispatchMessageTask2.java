/*
 * Defers one Message to the dispatcher: run forwards the stored message to dispatchMessage on the
 * thread that runs this task.
 */
package com.apptimize;

import android.os.Message;

class DispatchMessageTask2 extends DebugFlags {
    final MessageDispatcher owner;
    final Message msg;

    DispatchMessageTask2(MessageDispatcher dispatcher, Message message) {
        this.owner = dispatcher;
        this.msg = message;
    }

    @Override
    public void run() {
        this.owner.dispatchMessage(this.msg);
    }
}
