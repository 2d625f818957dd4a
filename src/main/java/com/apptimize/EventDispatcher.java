/*
 * Every entry point funnels into dispatch, which logs the type and any payload at debug level,
 * then calls the current listener. The volatile field lets setListener from another thread take
 * effect without locking. dispatch reads it once into a local, so a concurrent clear cannot null
 * it between the check and the call.
 */
package com.apptimize;

import java.util.Map;

/** Hands the library's diagnostic events to the listener that is set, if any. */
class EventDispatcher {
    interface Listener {
        void onEvent(EventType2 type, Object payload);
    }

    private volatile Listener listener;

    EventDispatcher() {
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void dispatch(EventType2 type, Object payload) {
        Logger.debug(Logger.DEFAULT_TAG, type + (payload == null ? "" : " " + payload));
        Listener current = listener;
        if (current != null) current.onEvent(type, payload);
    }

    void track(EventType2 type) { dispatch(type, null); }
    void report(EventType2 type) { dispatch(type, null); }
    void report(EventType2 type, Throwable error) { dispatch(type, error); }
    void record(EventType2 type, Object payload) { dispatch(type, payload); }
    void logEvent(EventType2 type) { dispatch(type, null); }
    void logEvent(EventType2 type, Map<String, ?> tags) { dispatch(type, tags); }
}
