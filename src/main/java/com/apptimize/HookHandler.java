package com.apptimize;

// What a Hook added to a MessageHandler talks to.
class HookHandler {
    final MessageHandler owner;

    HookHandler(MessageHandler owner) {
        this.owner = owner;
    }
}
