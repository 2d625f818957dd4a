/*
 * Calls Apptimize.runTest with a Block whose methods record that they ran, and enrolls tests
 * through the Configs fixture, to check which method runs: the enrolled variant's method, baseline
 * when none can run, or a forced variation. tearDown clears forced variations and disables the
 * library so no test sees another's state.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeBlockTestTest {
    /** The app's code block: each method records that it ran. */
    public static class Block extends ApptimizeTest {
        final List<String> ran = new ArrayList<>();
        /**
         * One shared instance, so assertSame can prove that the exception fails throws reaches the
         * caller unchanged.
         */
        static final IllegalStateException FAILURE = new IllegalStateException("variant failed");

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void red() {
            ran.add("red");
        }

        /**
         * Declares a checked exception; a test enrolled to this method is expected to run baseline
         * instead.
         */
        public void checked() throws Exception {
            ran.add("checked");
        }

        public void fails() {
            ran.add("fails");
            throw FAILURE;
        }
    }

    @After
    public void tearDown() {
        Apptimize.forcedVariations.clear();
        Apptimize.disable();
    }

    private static List<String> run(String testName) {
        Block block = new Block();
        Apptimize.runTest(testName, block);
        return block.ran;
    }

    /**
     * The config's sequence is the id cast to int. It holds one test with no targeting and one
     * variant of weight 100 that names the method through a TestDescriptor variable. apply waits
     * until the config is applied.
     */
    private static void enroll(long id, String testName, String method) throws Exception {
        Configs.apply(Configs.config((int) id, Configs.test(id, testName, Collections.<AudienceCondition>emptyList(),
                Configs.variant(method, 100, Configs.variable("TestDescriptor", testName, null, null, method)))));
    }

    @Test
    public void anEnrolledTestRunsItsVariantAndRecordsTheEnrollment() throws Exception {
        ApptimizeCore3 runtime = Configs.start();
        enroll(11, "colorTest", "red");

        assertEquals(Arrays.asList("red"), run("colorTest"));
        // The counter key is enrollment plus the test id, here enrollment.11, and it holds 1.0
        // after one run.
        assertEquals(1.0, runtime.getStore().counters.snapshot().getValues().get("enrollment.11"), 0);
    }

    @Test
    public void baselineUnlessAVariantMethodCanRun() throws Exception {
        Configs.start();
        // No config names unknownTest, so only baseline runs.
        assertEquals(Arrays.asList("baseline"), run("unknownTest"));

        enroll(12, "checkedTest", "checked");
        assertEquals(Arrays.asList("baseline"), run("checkedTest"));

        enroll(13, "failingTest", "fails");
        try {
            run("failingTest");
            fail("the variant's exception was not handed back");
        } catch (IllegalStateException e) {
            // A variant's runtime exception is handed back to the caller of runTest and not
            // swallowed.
            assertSame(Block.FAILURE, e);
        }
    }

    @Test
    public void aForcedVariationRunsThatMethod() throws Exception {
        Configs.start();
        enroll(14, "forcedTest", "checked");
        // The forced variation names red although the enrolled variant names checked, and red is
        // what runs.
        Apptimize.setVariation("forcedTest", "red");

        assertEquals(Arrays.asList("red"), run("forcedTest"));
    }
}
