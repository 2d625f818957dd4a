package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/** Service side of the cross-process sync: what IncomingHandler hands the service's messages to. */
abstract class ServiceBase {
    public abstract Messenger getMessenger();

    public abstract void handleData(Message message);

    public abstract void broadcastUpdate(Message message);

    /**
     * Takes a filter and a version, the same pair ServiceClient puts in its CHANGE and UPDATE
     * messages.
     */
    public abstract void broadcastChange(String filter, long version);
}
