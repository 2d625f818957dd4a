package com.apptimize;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The channels of this process by name, and the calls they post for the other processes. Posted calls wait
 * until an outbound link is set and are handed to it on flush().
 */
class ChannelRegistry {
    /** Opaque flag; stays 0. */
    static int guard = 0;

    interface Outbound {
        void send(String channel, String key, long version, Object[] args);
    }

    private final EventDispatcher dispatcher;
    private final Map<String, Channel> channels = new ConcurrentHashMap<>();
    /**
     * Each entry is {channel, key, version, args}, kept in post order.
     */
    private final Queue<Object[]> pending = new ConcurrentLinkedQueue<>();
    private volatile Outbound outbound;

    ChannelRegistry(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    void add(Channel channel) {
        channels.put(channel.name, channel);
    }

    Channel getChannel(String name) {
        return channels.get(name);
    }

    void setOutbound(Outbound outbound) {
        this.outbound = outbound;
        // Setting a link sends at once everything posted while there was none.
        flush();
    }

    void post(String channel, String key, long version, Object[] args) {
        pending.add(new Object[]{channel, key, version, args});
        // Posting flushes immediately, so a call waits only while no link is set.
        flush();
    }

    /** True while no outbound link is set: calls are kept here (ExperimentManager then counts locally). */
    boolean isBatched() {
        return outbound == null;
    }

    /** Hands the posted calls to the outbound link, if there is one. */
    void flush() {
        Outbound link = outbound;
        if (link == null) return;
        // poll() hands each call out once, so concurrent flushes never send the same call twice.
        for (Object[] c; (c = pending.poll()) != null; ) {
            try {
                link.send((String) c[0], (String) c[1], (Long) c[2], (Object[]) c[3]);
            } catch (RuntimeException e) {
                dispatcher.report(EventType2.SYNC, e);
            }
        }
    }
}
