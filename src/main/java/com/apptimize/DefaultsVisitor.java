package com.apptimize;

class DefaultsVisitor extends PathVisitor {
    /**
     * Adds nothing to PathVisitor; the collector does the work.
     */
    DefaultsVisitor(DefaultsCollector collector) {
        super(collector);
    }
}
