/*
 * ClientBase implementation whose send, receive and event-recording methods do nothing; it only
 * supplies a Messenger.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class MessengerConnection extends ClientBase {
    private Messenger messenger = null;

    @Override
    public Messenger getMessenger() {
        // The Messenger is created on the first call, and the no-argument Handler binds to the
        // calling thread's Looper.
        if (messenger == null) {
            messenger = new Messenger(new Handler());
        }
        return messenger;
    }

    @Override
    public void sendMessage(Message m) {
        // No-op.
    }

    @Override
    public void handleMessage(Message msg) {
        // No-op.
    }

    @Override
    public void recordEvent(String type, long timestampMs) {
        // No-op.
    }
}
