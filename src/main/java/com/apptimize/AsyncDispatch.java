/*
 * Passes one config through a list of interceptors in turn. Each one gets the config and a
 * continuation for the rest of the list, and the callback runs once the list is empty.
 */
package com.apptimize;

/** Hands a stored config again, in turn, then runs the callback. */
class AsyncDispatch extends DebugFlags {
    final FrozenList<Interceptor> listeners;
    final DebugFlags callback;
    final Config2 config;

    AsyncDispatch(FrozenList<Interceptor> listeners, DebugFlags callback, Config2 config) {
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
        // The rest of the list, and then the callback, are reached only through the continuation
        // handed over here.
        listeners.get(0).interceptPassthrough(config, new AsyncDispatch(listeners.rest(), callback, config));
    }
}
