package com.apptimize;

/** Visits a node with the first visitor, then, if it says go on, with the second; go on only if both do. */
class VisitorPair extends VisitorBase {
    private final EventVisitor first;
    private final EventVisitor second;

    VisitorPair(EventVisitor first, EventVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    boolean visitNode(FilterableNode node) {
        // This short-circuits: if first returns false, second never sees the node.
        return node.accepts(first) && node.accepts(second);
    }
}
