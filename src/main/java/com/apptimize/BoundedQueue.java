/*
 * Keeps the most recent items up to capacity, behind a synchronized add and a drain that returns
 * and empties the contents.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** A FIFO that keeps at most its capacity, dropping the oldest. */
class BoundedQueue<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<T>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        // With capacity 3 holding a, b, c, adding d drops a.
        if (items.size() == capacity) items.removeFirst();
        items.addLast(item);
    }

    synchronized Iterable<T> drain() {
        // The copy lets callers iterate outside the lock.
        List<T> out = new ArrayList<T>(items);
        items.clear();
        return out;
    }
}
