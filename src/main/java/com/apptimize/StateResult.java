package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The visual state: the experiments in force and the styles the dashboard sent, whose changes the Sources apply;
 * as an ItemBatch walker, the batches under each next path key.
 */
class StateResult {
    /**
     * Starts as an empty list, never null, so getChanges works before any apply.
     */
    private List<Experiment> applied = Collections.emptyList();
    /**
     * Stays null until styles are set. While it is non-null it replaces applied entirely in
     * getChanges.
     */
    private List<Experiment> styles;
    private int styleVersion;
    private final Map<AttributeMap, ItemBatch> children = new HashMap<AttributeMap, ItemBatch>();

    static StateResult initial() {
        return new StateResult();
    }

    static StateResult newInstance() {
        return new StateResult();
    }

    /** A new style request: styles of older requests are ignored when they arrive. */
    synchronized Integer nextRequestId() {
        // Pre-increment: the first request gets 1, so a version of 0 means no request has been
        // made.
        return ++styleVersion;
    }

    synchronized Integer getStyleVersion() {
        return styleVersion;
    }

    synchronized void setStyles(List<Experiment> styles) {
        this.styles = styles;
    }

    synchronized void apply(List<Experiment> experiments) {
        // A null list is stored as empty, keeping applied non-null.
        applied = experiments == null ? Collections.<Experiment>emptyList() : experiments;
    }

    /** The property changes in force: the dashboard's styles if it sent some, else the experiments'. */
    synchronized List<KeyValueChange> getChanges() {
        List<KeyValueChange> changes = new ArrayList<KeyValueChange>();
        for (Change change : Experiment.collectChanges(styles != null ? styles : applied)) {
            // Only key-value changes reach the Sources. Other kinds of change are dropped here.
            if (change instanceof KeyValueChange) changes.add((KeyValueChange) change);
        }
        return changes;
    }

    void walk(List<AttributeMap> attrs, List<Change> input, int offset, int generation) {
        AttributeMap key = attrs.get(offset);
        // The batch for a path key is created on first use and reused on later walks with an equal
        // key.
        ItemBatch child = children.get(key);
        if (child == null) {
            child = new ItemBatch(key);
            children.put(key, child);
        }
        // offset + 1 moves to the next path key. offset must be a valid index into attrs.
        child.traverse(attrs, input, offset + 1, generation);
    }

    /** Moves the batches below to generation; drops those left behind. True if any is in it. */
    boolean updateChildren(int generation) {
        boolean any = false;
        for (Iterator<ItemBatch> it = children.values().iterator(); it.hasNext(); ) {
            if (it.next().update(generation)) {
                any = true;
            } else {
                // Iterator.remove drops a batch during the loop without a
                // ConcurrentModificationException.
                it.remove();
            }
        }
        return any;
    }
}
