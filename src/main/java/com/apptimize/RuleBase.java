/*
 * Walks a FilterableNode tree. At each node it asks the node whether it accepts the target
 * visitor, and only then sends itself to each child. All three accept hooks return true.
 */
package com.apptimize;

class RuleBase extends VisitorBase {
    private final EventVisitor target;

    RuleBase(EventVisitor target) {
        this.target = target;
    }

    public boolean acceptsQuery(Query query) {
        return true;
    }

    public boolean acceptsNode(Node node) {
        return true;
    }

    public boolean applyFilter(ValueContainer container) {
        return true;
    }

    @Override
    boolean visitNode(FilterableNode node) {
        // A node that rejects the target has its whole subtree skipped; the result is true either
        // way.
        if (node.accepts(target)) {
            applyToChildren(node);
        }
        return true;
    }

    @Override
    public void applyToChildren(FilterableNode node) {
        for (FilterableNode child : node.getChildren()) {
            child.accepts(this);
        }
    }
}
