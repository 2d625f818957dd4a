/*
 * Gives all six visit overloads of EventVisitor one default: visitNode calls the applyToChildren
 * hook and returns true, so a subclass overrides either method to change every node type at once.
 */
package com.apptimize;

abstract class VisitorBase implements EventVisitor {
    /**
     * Empty here, so by default a visit does nothing but return true.
     */
    public void applyToChildren(FilterableNode node) {
    }

    boolean visitNode(FilterableNode node) {
        applyToChildren(node);
        return true;
    }

    @Override
    public boolean visit(ExperimentConfig node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(ExperimentTest node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(Variant node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(ExperimentPayload node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(ExperimentExtra node) {
        return visitNode(node);
    }

    @Override
    public boolean visit(Attribute node) {
        return visitNode(node);
    }
}
