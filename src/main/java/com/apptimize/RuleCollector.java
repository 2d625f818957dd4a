/*
 * Visitor that hands each visited ExperimentExtra's value to the config builder and lets the visit
 * continue.
 */
package com.apptimize;

class RuleCollector extends VisitorBase {
    private final ConfigBuilder builder;

    RuleCollector(EventInterceptor owner, ConfigBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean visit(ExperimentExtra extra) {
        builder.withExtra(extra.value);
        return true;
    }
}
