/*
 * Visitor over six event types, with one boolean-returning visit overload per type.
 */
package com.apptimize;

public interface EventVisitor {
    boolean visit(ExperimentConfig event);
    boolean visit(ExperimentTest event);
    boolean visit(Variant event);
    boolean visit(ExperimentPayload event);
    boolean visit(ExperimentExtra event);
    boolean visit(Attribute event);
}
