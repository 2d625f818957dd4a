/*
 * Keeps a private copy of the list made at creation, so later changes to the source do not show;
 * AbstractList's mutators throw.
 */
package com.apptimize;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** An unmodifiable copy of a list, taken once. */
final class FrozenList<T> extends AbstractList<T> {
    private final List<T> items;

    private FrozenList(List<T> items) {
        this.items = items;
    }

    static <T> FrozenList<T> of(List<T> list) {
        return new FrozenList<>(new ArrayList<>(list));
    }

    /**
     * Shares the same backing copy through a subList view; on an empty list, subList(1, 0) throws
     * IndexOutOfBoundsException.
     */
    FrozenList<T> rest() {
        return new FrozenList<>(items.subList(1, items.size()));
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
