package com.apptimize;

/** Hands a new config: each interceptor acts on it, in turn, then runs the callback. */
class SyncDispatch extends DebugFlags {
    final FrozenList<Interceptor> listeners;
    final DebugFlags callback;
    final Config2 config;

    SyncDispatch(FrozenList<Interceptor> listeners, DebugFlags callback, Config2 config) {
        this.listeners = listeners;
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void run() {
        if (listeners.isEmpty()) {
            if (callback != null) callback.run();
            return;
        }
        // The first interceptor gets a dispatch of the rest. The callback runs only after the last
        // one continues, and an interceptor that never continues stops the chain.
        listeners.get(0).interceptAction(config, new SyncDispatch(listeners.rest(), callback, config));
    }
}
