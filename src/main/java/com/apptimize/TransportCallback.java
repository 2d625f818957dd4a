package com.apptimize;

import org.json.JSONObject;

/** Hands the commands that Transport receives to MessageHandler. */
class TransportCallback {
    final MessageHandler handler;

    TransportCallback(MessageHandler handler) {
        this.handler = handler;
    }

    void onCommand(JSONObject command) {
        // Passes the handler's own settings with each command.
        handler.handleCommand(command, handler.settings);
    }
}
