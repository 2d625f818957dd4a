/*
 * Checks the test-info API and the listeners around enrollment. A config with one 100% test and
 * one 0% test enrolls the device in the first: getTestInfo reports only that test, getTestHistory
 * lists both ids, and runTest calls the variant method the config names. Listener events go into
 * heard, tagged when they arrive off the main thread, so the exact expected lists also prove that
 * each listener fired once on the main thread. tearDown clears every listener before disable so
 * none carries into the next test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestInfoListenersTest {
    private final List<String> heard = new ArrayList<>();
    private final Apptimize.OnExperimentsProcessedListener processed = () -> hear("processed");

    @After
    public void tearDown() {
        Apptimize.setOnExperimentRunListener(null);
        Apptimize.setOnTestRunListener(null);
        Apptimize.setOnTestEnrollmentChangedListener(null);
        Apptimize.removeOnExperimentsProcessedListener(processed);
        Apptimize.disable();
    }

    /** The app's code block "color": its method names the variant that ran. */
    public static class Color extends ApptimizeTest {
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void red() {
            ran = "red";
        }

        public void blue() {
            ran = "blue";
        }
    }

    /** Variants 11 (red, all users) and 12 (blue, no user) of one experiment, both running code block "color". */
    private static ExperimentConfig colors() throws Exception {
        return Configs.config(2,
                Configs.test(11, "red", Collections.<AudienceCondition>emptyList(),
                        Configs.variant("r", 100, Configs.variable("TestDescriptor", "color", null, null, "red"))),
                Configs.test(12, "blue", Collections.<AudienceCondition>emptyList(),
                        Configs.variant("b", 0, Configs.variable("TestDescriptor", "color", null, null, "blue"))));
    }

    private static String runColor() {
        Color color = new Color();
        Apptimize.runTest("color", color);
        return color.ran;
    }

    private void hear(String event) {
        heard.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + " off the main thread");
    }

    @Test
    public void theEnrolledTestShowsInTheInfosAndTheHistory() throws Exception {
        Configs.start();
        Configs.apply(colors());

        Map<String, ApptimizeTestInfo> infos = Apptimize.getTestInfo();
        assertEquals(Collections.singleton("red"), infos.keySet());
        assertEquals("red-variant", infos.get("red").getEnrolledVariantName());
        assertEquals(Long.valueOf(11), infos.get("red").getTestId());

        Map<Long, Map<String, Object>> history = Apptimize.getTestHistory();
        // The history keeps both tests of the config, including the 0% one the device did not
        // enroll in, while getTestInfo keeps only the enrolled one.
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), history.keySet());
        assertTrue(history.get(11L).containsValue("red"));
    }

    @Test
    public void eachListenerFiresOnceOnTheMainThread() throws Exception {
        Apptimize.setOnExperimentRunListener((experiment, variant, resumed) ->
                hear("run " + experiment + "/" + variant + " " + resumed));
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                hear("enrolled " + info);
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                hear("unenrolled " + info + " " + reason);
            }
        });
        Configs.start();
        // these two join the running runtime
        Apptimize.setOnTestRunListener((info, resumed) -> hear("test run " + info + " " + resumed));
        Apptimize.addOnExperimentsProcessedListener(processed);

        Configs.apply(colors());
        // Applying the config fires the enrollment event and then processed. Running the block
        // adds the experiment-run and test-run events, and these are checked after idle.
        assertEquals(Arrays.asList("enrolled red=red-variant", "processed"), heard);
        heard.clear();
        assertEquals("red", runColor());
        Configs.idle();
        assertEquals(Arrays.asList("run red/red-variant false", "test run red=red-variant false"), heard);

        heard.clear();
        Apptimize.removeOnExperimentsProcessedListener(processed);
        // Test 11 stays enrolled in its 100% variant, now with no variables; with processed
        // removed, no listener is expected to fire.
        Configs.apply(Configs.config(3, Configs.test(11, "red", Collections.<AudienceCondition>emptyList(),
                Configs.variant("r", 100))));
        assertEquals(Collections.emptyList(), heard);
    }

    @Test
    public void aForcedVariantDecidesEnrollmentAcrossARestartUntilCleared() throws Exception {
        Configs.start();
        Configs.apply(colors());
        assertEquals(Collections.singleton("red"), Apptimize.getTestInfo().keySet());

        // The forced ids take effect with the next config handed over: StateManager keeps no state in force, as
        // saveState stops at the null channel (hidden getDeclaredMethod("")), so a refresh finds nothing to re-apply.
        Apptimize.forceVariant(12);
        Configs.idle();
        Configs.apply(colors());
        // Forcing id 12 moves enrollment to blue, even though that variant's allocation is 0%.
        assertEquals(Collections.singleton("blue"), Apptimize.getTestInfo().keySet());
        assertEquals("blue", runColor());

        // The forced variant survives disable and a fresh start, so blue is still chosen in the
        // new runtime.
        Apptimize.disable();
        Configs.start();
        Configs.apply(colors());
        assertEquals(Collections.singleton("blue"), Apptimize.getTestInfo().keySet());

        // Once the forced variants are cleared, the next config handed over goes back to the
        // allocation, which puts the device in red at 100%.
        Apptimize.clearAllForcedVariants();
        Configs.apply(colors());
        assertEquals(Collections.singleton("red"), Apptimize.getTestInfo().keySet());
        assertEquals("red", runColor());
    }
}
