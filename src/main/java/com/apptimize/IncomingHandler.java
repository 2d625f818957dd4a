/*
 * Dispatches each message on the given looper to the service by its what code; CHANGE carries a
 * filter string and a version long in its data bundle. A RuntimeException from any handler is
 * logged instead of thrown, so one failing message does not stop the handling of later ones on the
 * looper thread.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Runs the service's messages on its looper thread. */
class IncomingHandler extends Handler {
    static final int REGISTER = 1, DATA = 2, UPDATE = 3, LOCK = 4, UNLOCK = 5, SHUTDOWN = 6, CHANGE = 7;
    static final String FILTER_KEY = "filter", VERSION_KEY = "version";

    private final ServiceHandler service;

    IncomingHandler(ServiceHandler service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case REGISTER: service.handleRegister(msg); break;
                case DATA: service.handleData(msg); break;
                case UPDATE: service.broadcastUpdate(msg); break;
                case LOCK: service.handleLock(msg); break;
                case UNLOCK: service.handleUnlock(msg); break;
                case SHUTDOWN: service.shutdown(); break;
                case CHANGE: service.broadcastChange(msg.getData().getString(FILTER_KEY), msg.getData().getLong(VERSION_KEY)); break;
                // Unknown codes fall through to Handler's default handleMessage, which does
                // nothing.
                default: super.handleMessage(msg);
            }
        } catch (RuntimeException e) {
            Logger.error(ServiceHandler.TAG, "message " + msg.what + " failed", e);
        }
    }
}
