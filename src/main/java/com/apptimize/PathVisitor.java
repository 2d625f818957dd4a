package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * The depth-first walk of a config with filters: at each node the filters are entered in the order added (a later
 * one may read an earlier one's result for the same node), the target visits the node and its children are walked,
 * then the filters are restored.
 */
class PathVisitor extends RuleBase {
    private final List<Processor> filters = new ArrayList<>();

    PathVisitor(EventVisitor target) {
        super(target);
    }

    PathVisitor addFilter(Processor<?, ?> filter) {
        filters.add(filter);
        return this;
    }

    @Override
    boolean visitNode(FilterableNode node) {
        // One saved result per filter, restored after the subtree, so a sibling sees its parent's
        // results rather than the previous sibling's.
        Object[] previous = new Object[filters.size()];
        for (int i = 0; i < previous.length; i++) {
            previous[i] = filters.get(i).enter(node);
        }
        super.visitNode(node);
        // Reverse order undoes the filters last-entered first.
        for (int i = previous.length - 1; i >= 0; i--) {
            filters.get(i).exit(previous[i]);
        }
        return true;
    }
}
