/*
 * A tree node that reports whether it accepts a visitor and lists its children.
 */
package com.apptimize;

import java.util.List;

public interface FilterableNode {
    boolean accepts(EventVisitor visitor);

    List<FilterableNode> getChildren();
}
