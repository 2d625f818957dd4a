/*
 * Checks the rules behind participation and change notices. It covers Evaluator's enabled, allowed
 * and overridden flags for pending and active audience conditions, ItemCountFilter's count ranges,
 * and ExperimentSourceFilter following the evaluator unless participation is forced. It also
 * covers the reasons and enrollments that ExperimentSnapshot.notifyChanges reports between two
 * snapshots. Conditions come from AudienceCondition's private constructor, private filter state is
 * set by reflection, and configs come from the Configs fixture.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
    @After
    public void tearDown() {
        Apptimize.disable();
    }

    /**
     * Builds a condition over a literal value through the private constructor. A null operand
     * gives Operator.UNSUPPORTED; otherwise it is EQUALS against the operand. literal("a", "a")
     * serves below as yes, literal("a", "b") as no and literal("a", null) as unknown.
     */
    private static AudienceCondition literal(String value, String operand) throws Exception {
        Constructor<AudienceCondition> c = AudienceCondition.class.getDeclaredConstructor(ValueType.class,
                ValueSource.class, Operator.class, Object.class, ClientContext.class);
        c.setAccessible(true);
        Operator op = operand == null ? Operator.UNSUPPORTED : Operator.EQUALS;
        return c.newInstance(AudienceCondition.typeOf(op), new LiteralValueSource(value), op, operand, null);
    }

    /**
     * The pending list may be null, as in the first evaluator case.
     */
    private static ExperimentSource source(List<AudienceCondition> pending, List<AudienceCondition> active) {
        return new ExperimentSource() {
            public List<AudienceCondition> getPending() { return pending; }
            public List<AudienceCondition> getActive() { return active; }
        };
    }

    /** E = enabled, A = allowed (an active condition matched), O = children start enabled. */
    private static String enter(Evaluator evaluator, ExperimentSource node) {
        evaluator.enter(node);
        return (evaluator.isEnabled() ? "E" : "-") + (evaluator.isAllowed() ? "A" : "-")
                + (evaluator.isOverridden() ? "O" : "-");
    }

    @Test
    public void evaluatorDecisions() throws Exception {
        AudienceCondition yes = literal("a", "a"), no = literal("a", "b"), unknown = literal("a", null);
        List<AudienceCondition> none = Collections.emptyList();
        Evaluator evaluator = new Evaluator(new EvaluationContext(Collections.emptyMap(), Collections.emptyMap(), 0));

        // A null pending list with no active conditions gives enabled and overridden, not allowed.
        assertEquals("E-O", enter(evaluator, source(null, none)));
        // The cases below are entered under this one and left with exit(root), so none sees the
        // last case's state; the final two cases nest instead.
        Result root = evaluator.enter("not a config node");
        // Every pending condition matches, so the node is enabled.
        assertEquals("E-O", enter(evaluator, source(Arrays.asList(yes, yes), none)));
        evaluator.exit(root);
        // One failing pending condition disables the node, while O stays set.
        assertEquals("--O", enter(evaluator, source(Arrays.asList(yes, no), none)));
        evaluator.exit(root);
        // An unsupported pending condition counts as not matching.
        assertEquals("--O", enter(evaluator, source(Collections.singletonList(unknown), none)));
        evaluator.exit(root);
        // No active condition matches, and an unknown one does not allow either: still enabled and
        // overridden.
        assertEquals("E-O", enter(evaluator, source(none, Arrays.asList(no, unknown))));
        evaluator.exit(root);
        // One matching active condition allows the node and clears O, so its children do not start
        // enabled.
        assertEquals("-A-", enter(evaluator, source(none, Arrays.asList(no, yes))));
        // Entered under the allowed node without an exit, so even matching pending conditions
        // leave it not enabled.
        assertEquals("---", enter(evaluator, source(Collections.singletonList(yes), none)));
    }

    /**
     * Plants the count in the counter's private cachedResult field, so the filter reads it without
     * any events, then enters the rule; the caller restores the previous result.
     */
    private static boolean within(ItemCountFilter filter, KeyValueFilter counter, int count, CountRule rule)
            throws Exception {
        Field cached = KeyValueFilter.class.getDeclaredField("cachedResult");
        cached.setAccessible(true);
        cached.set(counter, count);
        filter.enter(rule);
        return filter.getResult();
    }

    @Test
    public void itemCountFilterRanges() throws Exception {
        // The trace below shows that ranges include the low end and exclude the high one: 0 and 4
        // fall in 0 to 5, 10 and 19 in 10 to 20, while -1, 5, 9 and 20 fall outside.
        CountRule rule = new CountRule(Arrays.asList(new CountRange(0, 5), new CountRange(10, 20)));
        KeyValueFilter counter = new KeyValueFilter("event", "open", null);
        ItemCountFilter filter = new ItemCountFilter();
        filter.setCounter(counter);
        StringBuilder inside = new StringBuilder();
        for (int count : new int[]{-1, 0, 4, 5, 9, 10, 19, 20}) {
            Boolean previous = filter.getResult();
            if (within(filter, counter, count, rule)) inside.append(count).append(' ');
            // Exiting with the saved result keeps each count from being checked under the last
            // one.
            filter.exit(previous);
        }
        assertEquals("0 4 10 19 ", inside.toString());
        // A rule with no ranges admits no count, even 0.
        assertFalse(within(filter, counter, 0, new CountRule(Collections.<CountRange>emptyList())));
        assertFalse(within(filter, counter, 3, rule)); // entered under the node above, which is out of range
    }

    /**
     * A fresh filter and ItemCountFilter each time; the result depends on the flags and the
     * evaluator's current state.
     */
    private static Boolean participates(OverrideFlags flags, Evaluator evaluator, ExperimentSource node) {
        ExperimentSourceFilter filter = new ExperimentSourceFilter(flags, new ItemCountFilter(), evaluator);
        filter.enter(node);
        return filter.getResult();
    }

    @Test
    public void experimentSourceFilterFollowsTheEvaluatorUnlessParticipationIsForced() throws Exception {
        List<AudienceCondition> none = Collections.emptyList();
        ExperimentSource open = source(none, none), closed = source(Collections.singletonList(literal("a", "b")), none);
        Evaluator evaluator = new Evaluator(new EvaluationContext(Collections.emptyMap(), Collections.emptyMap(), 0));
        // The evaluator enters the same node first, so the filter sees its decision for that node.
        evaluator.enter(open);
        assertTrue(participates(new OverrideFlags(null, false), evaluator, open));
        evaluator.enter(closed);
        assertFalse(participates(new OverrideFlags(null, false), evaluator, closed));
        // A true second argument to OverrideFlags makes the closed node participate although its
        // pending condition fails.
        assertTrue(participates(new OverrideFlags(null, true), evaluator, closed));
    }

    /**
     * Unlike Configs.test, this sets a start time and gives the test no variants.
     */
    private static ExperimentTest test(long id, long start, String name) throws Exception {
        return new ExperimentTest(new TargetingRules("targeting", Collections.<AudienceCondition>emptyList()),
                VariantRules.fromJson(new JSONObject(), null), id, start, name, ApptimizeTestType.CODE_BLOCK,
                name + "-variant", Collections.<Variant>emptyList(), null, 0, 1);
    }

    /**
     * The third map is the by-key variable map, and the ids are the enrolled test ids.
     */
    private static ExperimentSnapshot snapshot(ExperimentConfig config, Map<String, Variable> byKey, Long... ids) {
        return new ExperimentSnapshot(new StoredState("device", "server", null, 0, config, null, null, false),
                Collections.<String, Variable>emptyMap(), byKey, Collections.<String, Long>emptyMap(),
                new HashSet<>(Arrays.asList(ids)), Collections.<String>emptySet(), Collections.<Experiment>emptyList());
    }

    /**
     * A TreeSet makes the assertions ignore notification order.
     */
    private static TreeSet<String> changes(ExperimentSnapshot current, ExperimentSnapshot updated) {
        TreeSet<String> heard = new TreeSet<>();
        ExperimentSnapshot.notifyChanges(current, updated, new UnenrollmentListener() {
            public void onUnenrolledWithReason(ExperimentTest test, Apptimize.UnenrollmentReason reason) {
                heard.add(test.getName() + " " + reason);
            }

            public void onEnrolled(ExperimentTest test) {
                heard.add(test.getName() + " enrolled");
            }
        });
        return heard;
    }

    @Test
    public void notifyChangesReasons() throws Exception {
        // Tests of one start time are one experiment; "experiment" is also the payload's name.
        ExperimentTest winner = test(1, 100, "experiment"), stopped = test(2, 200, "b"), changed = test(3, 300, "c"),
                kept = test(4, 400, "d"), other = test(6, 500, "e");
        // Before: enrolled in tests 1, 2, 3, 4 and 6.
        ExperimentSnapshot before = snapshot(Configs.config(1, winner, stopped, changed, kept, other),
                Collections.<String, Variable>emptyMap(), 1L, 2L, 3L, 4L, 6L);
        // The next config drops test 2, adds test 5 with test 3's start time of 300, and adds test
        // 7.
        ExperimentConfig next = Configs.config(2, winner, changed, test(5, 300, "c2"), kept, other, test(7, 600, "f"));
        // The payload named experiment now lists winning-key, which the new snapshot's by-key map
        // also holds.
        next.getPayloads().get(0).getItems().add("winning-key");
        Map<String, Variable> winning = Collections.<String, Variable>singletonMap("winning-key", null);
        // After: enrolled in tests 5, 4 and 7. Test 1 gets the winner reason, test 2 is gone from
        // the config, test 3 gave way to test 5 of its own start time, test 6 stays in the config
        // with no replacement, and test 4 stays enrolled.
        ExperimentSnapshot after = snapshot(next, winning, 5L, 4L, 7L);

        assertEquals(new TreeSet<>(Arrays.asList("experiment EXPERIMENT_WINNER_SELECTED", "b EXPERIMENT_STOPPED",
                "c VARIANT_CHANGED", "e OTHER", "c2 enrolled", "f enrolled")), changes(before, after));
        // still enrolled in test 1 of the experiment whose variant is in force: nothing is said of it
        assertEquals(new TreeSet<>(Arrays.asList("b EXPERIMENT_STOPPED", "c VARIANT_CHANGED", "e OTHER",
                "c2 enrolled", "f enrolled")), changes(before, snapshot(next, winning, 1L, 5L, 4L, 7L)));
        // With no new snapshot, every test enrolled before is stopped.
        assertEquals(new TreeSet<>(Arrays.asList("experiment EXPERIMENT_STOPPED", "b EXPERIMENT_STOPPED",
                "c EXPERIMENT_STOPPED", "d EXPERIMENT_STOPPED", "e EXPERIMENT_STOPPED")), changes(before, null));
        // Identical snapshots report nothing.
        assertEquals(Collections.emptySet(), changes(before, before));
    }
}
