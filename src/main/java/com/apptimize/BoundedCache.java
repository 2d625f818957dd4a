/*
 * Wraps an access-ordered LinkedHashMap whose eviction hook caps the size, behind synchronized get
 * and put.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

// A map that drops its least recently used entry beyond maxSize.
class BoundedCache<K, V> {
    private final Map<K, V> map;

    BoundedCache(final int maxSize) {
        // true selects access order, so get moves an entry to the newest end.
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // With maxSize 2, putting a third key evicts the one touched longest ago.
                return size() > maxSize;
            }
        };
    }

    synchronized V get(K key) {
        return map.get(key);
    }

    synchronized void put(K key, V value) {
        map.put(key, value);
    }
}
