package com.apptimize;

public interface EventVisitor {
    boolean visit(TrackedEvent event);
    boolean visit(GoalEvent event);
    boolean visit(ViewEvent event);
    boolean visit(ClickEvent event);
    boolean visit(SessionEvent event);
    boolean visit(AttributeEvent event);
    boolean visit(ExperimentEvent event);
    boolean visit(CustomEvent event);
}
