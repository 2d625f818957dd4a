package com.apptimize;

/**
 * A visitor that will visit all children of the destination node with the
 * supplied visitor.
 */
public class ForEachChildVisitor extends VisitorBase {
    private final EventVisitor sink;

    public ForEachChildVisitor(EventVisitor sink) {
        this.sink = sink;
    }

    @Override
    public void applyToChildren(FilterableNode node) {
        boolean firstOnly = ControlFlags.firstChildOnly;
        for (FilterableNode child : node.getChildren()) {
            child.accepts(sink);
            if (firstOnly) {
                break;
            }
        }
    }

}
