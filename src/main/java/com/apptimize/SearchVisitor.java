/*
 * A RuleBase whose target visitor is the given TestFinder; it adds nothing else.
 */
package com.apptimize;

class SearchVisitor extends RuleBase {
    SearchVisitor(TestFinder finder) {
        super(finder);
    }
}
