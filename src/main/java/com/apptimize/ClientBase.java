package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/** Client side of the cross-process sync: ServiceClient talks to the service, MessengerConnection does nothing. */
abstract class ClientBase {
    public abstract Messenger getMessenger();

    /**
     * Implementations that do nothing drop m, so callers must not expect a reply.
     */
    public abstract void sendMessage(Message m);

    public abstract void handleMessage(Message msg);

    public abstract void recordEvent(String type, long timestampMs);
}
