/*
 * Gathers into one set the variable keys of each variant visited while the id filter's result is
 * true and the evaluator is enabled. The static setters must supply both before a walk, or visit
 * throws NullPointerException.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** The variable keys of the variants of every test that passes the id filter and its conditions. */
class PathCollector extends VisitorBase {
    /**
     * A key found in several variants is kept once.
     */
    private final Set<String> paths = new HashSet<>();
    private IdFilter idFilter;
    private Evaluator evaluator;

    @Override
    public boolean visit(Variant variant) {
        if (idFilter.getResult() && evaluator.isEnabled()) {
            for (Iterator<String> keys = variant.values.keys(); keys.hasNext(); ) {
                paths.add(keys.next());
            }
        }
        return true;
    }

    static void setIdFilter(PathCollector collector, IdFilter idFilter) {
        collector.idFilter = idFilter;
    }

    static void setEvaluator(PathCollector collector, Evaluator evaluator) {
        collector.evaluator = evaluator;
    }

    static Set<String> getPaths(PathCollector collector) {
        return collector.paths;
    }
}
