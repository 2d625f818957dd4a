/*
 * Bundles the shared event dispatcher, enabled-state store and channel registry that library parts
 * need, and provides the current time and task submission.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/** The library's context: its event dispatcher, enabled state, channels and task scheduling. */
class ClientContext {
    private final EventDispatcher dispatcher;
    private final ClientStateStore stateStore;
    private final ChannelRegistry channelRegistry;

    ClientContext(EventDispatcher dispatcher, ClientStateStore stateStore, ChannelRegistry channelRegistry) {
        this.dispatcher = dispatcher;
        this.stateStore = stateStore;
        this.channelRegistry = channelRegistry;
    }

    /**
     * The five event getters all return the same dispatcher instance.
     */
    EventDispatcher getEventTracker() { return dispatcher; }
    EventDispatcher getEventReporter() { return dispatcher; }
    EventDispatcher getErrorReporter() { return dispatcher; }
    EventDispatcher getEvents() { return dispatcher; }
    EventDispatcher getEventLogger() { return dispatcher; }

    ClientStateStore getOptions() { return stateStore; }

    ChannelRegistry getChannelRegistry() { return channelRegistry; }

    ChannelRegistry getMessageBus() { return channelRegistry; }

    /**
     * Scheduler and settings are this same object, so getTimestamp and submit are reached through
     * them.
     */
    ClientContext getScheduler() { return this; }

    ClientContext getSettings() { return this; }

    /**
     * Wall-clock milliseconds, which can jump when the device clock changes.
     */
    long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The returned Future lets callers wait for or cancel the task, and a shut-down executor
     * throws RejectedExecutionException.
     */
    Future<?> submit(ExecutorService executor, Runnable task) {
        return executor.submit(task);
    }
}
