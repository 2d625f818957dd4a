package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Builds a Channel: the owner's methods that calls of other processes run, registered by name. */
class CacheWriter {
    private final Object owner;
    private final Map<String, Method> handlers = new HashMap<>();

    CacheWriter(Object owner) {
        this.owner = owner;
    }

    CacheWriter register(String name, Method method) {
        // Made accessible so private handler methods can be invoked reflectively.
        method.setAccessible(true);
        handlers.put(name, method);
        return this;
    }

    Channel build(ChannelRegistry registry) {
        Channel channel = new Channel(owner.getClass().getSimpleName(), owner, handlers, registry);
        // Named by the owner's simple class name, so a second owner of the same class replaces the
        // first in the registry.
        registry.add(channel);
        return channel;
    }
}
