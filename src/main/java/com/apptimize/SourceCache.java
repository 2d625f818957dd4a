/*
 * Keeps, per key, a Source and its list of path entries in two parallel maps. With weak keys,
 * entries vanish once the key object is collected. Every method synchronizes on the cache, and
 * getSources and getKeys return copies, so callers can iterate while other threads change the
 * cache.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The Sources and path lists that ScreenTracker keeps per activity, fragment or object; weak keys if asked. */
class SourceCache<T> {
    private final Map<T, Source> sources;
    private final Map<T, List<AttributeMap>> paths;

    SourceCache(boolean weakKeys) {
        sources = weakKeys ? new WeakHashMap<T, Source>() : new HashMap<T, Source>();
        paths = weakKeys ? new WeakHashMap<T, List<AttributeMap>>() : new HashMap<T, List<AttributeMap>>();
    }

    synchronized Source getSource(T key) {
        return sources.get(key);
    }

    synchronized void putSource(T key, Source source) {
        sources.put(key, source);
    }

    synchronized List<AttributeMap> getPaths(T key) {
        return paths.get(key);
    }

    synchronized void putPaths(T key, List<AttributeMap> list) {
        paths.put(key, list);
    }

    synchronized void remove(T key) {
        // Removes from both maps together so they stay in step.
        sources.remove(key);
        paths.remove(key);
    }

    synchronized Collection<Source> getSources() {
        return new ArrayList<Source>(sources.values());
    }

    /**
     * Keys come from the sources map only, so a key that has paths but no Source is not listed.
     */
    synchronized Iterable<T> getKeys() {
        return new ArrayList<T>(sources.keySet());
    }
}
