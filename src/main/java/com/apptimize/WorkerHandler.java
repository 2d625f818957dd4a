package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The client's handler for the service's replies; MessageHandlerTask acts on them. */
class WorkerHandler extends Handler {
    final ServiceClient owner;

    WorkerHandler(Looper looper, ServiceClient owner) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every reply runs on this handler's looper and goes to the owner.
        owner.handleMessage(msg);
    }

    /**
     * Lets the owner reach Handler's own handleMessage, which the override above hides.
     */
    void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
