package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A named set of an owner's methods shared between the app's processes: call() posts a call to the
 * registry for the other processes, receive() runs a call that came from one of them.
 */
class Channel {
    final String name;
    private final Object owner;
    private final Map<String, Method> handlers;
    private final ChannelRegistry registry;

    Channel(String name, Object owner, Map<String, Method> handlers, ChannelRegistry registry) {
        this.name = name;
        this.owner = owner;
        // Copies the handlers, so later register() calls on the writer do not change this channel.
        this.handlers = new HashMap<>(handlers);
        this.registry = registry;
    }

    void call(String key, Object... args) {
        // Every argument is checked before posting, since calls go to other processes.
        for (Object arg : args) CryptoUtils.checkSerializable(arg);
        registry.post(name, key, versionOf(key, args), args);
    }

    /** The owner's state version that a call is made against. */
    long versionOf(String key, Object[] args) {
        // An owner that is not a SyncLock always posts version 0.
        return owner instanceof SyncLock ? ((SyncLock) owner).computeChecksum() : 0L;
    }

    /** What a call from another process commits once handled: the calls posted since. */
    Channel getStore() {
        // Returns itself. commit() flushes the whole registry, not only this channel's calls.
        return this;
    }

    void commit() {
        registry.flush();
    }

    /** Runs the handler registered under key; false when there is none or it failed. */
    boolean receive(String key, Object[] args) {
        Method handler = handlers.get(key);
        if (handler == null) return false;
        try {
            // args must match the handler's parameters in number and type. Otherwise the
            // IllegalArgumentException is caught and false is returned.
            handler.invoke(owner, args);
            return true;
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Logger.error(name, "Channel call " + key + " failed", e);
            return false;
        }
    }
}
