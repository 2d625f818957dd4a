/*
 * Checks how variable reads resolve against enrollment. Before any config, a read returns the
 * caller's default. Once a config enrolls the device in a 100% variant, the read returns that
 * variant's value and the "enrollment.<id>" counter rises. Each test starts a runtime through
 * Configs.start and enrolls through the enroll helper, and tearDown disables the library so the
 * next test begins without a runtime.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicVariableTest {
    @After
    public void tearDown() {
        Apptimize.disable();
    }

    /**
     * Wraps one test with no audience conditions and the given variant into a config whose
     * sequence number is the test id, so each test id gives its own sequence.
     */
    private static void enroll(long id, Variant variant) throws Exception {
        Configs.apply(Configs.config((int) id, Configs.test(id, "test" + id, Collections.<AudienceCondition>emptyList(), variant)));
    }

    /**
     * Returns null rather than zero for a test that was never counted; the mismatch test depends
     * on this through assertNull.
     */
    private static Double enrollments(ApptimizeCore3 runtime, long id) {
        return runtime.getStore().counters.snapshot().getValues().get("enrollment." + id);
    }

    @Test
    public void aReadGivesTheDefaultOrTheEnrolledValue() throws Exception {
        ApptimizeCore3 runtime = Configs.start();
        assertEquals("blue", Apptimize.getStringVariable("color", "blue"));
        assertEquals(1.5, Apptimize.getDoubleVariable("size", 1.5), 0);

        enroll(21, Configs.variant("big-red", 100, Configs.variable("Variable", "color", "string", "red", null),
                Configs.variable("Variable", "size", "double", 2.5, null)));
        assertEquals("red", Apptimize.getStringVariable("color", "blue"));
        assertEquals(2.5, Apptimize.getDoubleVariable("size", 1.5), 0);
        assertEquals(1.0, enrollments(runtime, 21), 0);
    }

    @Test
    public void anotherTypeGivesTheDefaultAndATypeMismatchAndUseDefaultGivesTheDefault() throws Exception {
        ApptimizeCore3 runtime = Configs.start();
        AtomicInteger mismatches = new AtomicInteger();
        runtime.getClientContext().getEventTracker().setListener((type, payload) -> {
            if (type == EventType2.TYPE_MISMATCH) mismatches.incrementAndGet();
        });
        enroll(22, Configs.variant("mixed", 100, Configs.variable("Variable", "count", "double", 3.0, null),
                Configs.variable("TypedVariable", "names", "list", "[\"a\"]", "string"),
                Configs.variable("Variable", "plain", "list", "[\"b\"]", null),
                Configs.variable("Variable", "same", "string", "x", null).put("useDefault", true)));

        // Each of these three reads asks for a type or element type other than the one the variant
        // declares, so each returns the default, fires one TYPE_MISMATCH and counts no enrollment.
        assertEquals("none", Apptimize.getStringVariable("count", "none"));
        assertEquals("default", runtime.getVariableValue(new ApptimizeVar<>("names", "list", "double", "default")));
        assertEquals("default", runtime.getVariableValue(new ApptimizeVar<>("plain", "list", "string", "default")));
        assertEquals(3, mismatches.get());
        assertNull(enrollments(runtime, 22));

        // The useDefault flag makes the read return the caller's own default, yet this read counts
        // the enrollment, taking it from null to 1.
        assertEquals("mine", Apptimize.getStringVariable("same", "mine"));
        assertEquals(1.0, enrollments(runtime, 22), 0);
    }

    @Test
    public void aDeclaredVariableIsRegisteredAndSetTakesItsNewDefault() {
        ApptimizeCore3 runtime = Configs.start();
        ApptimizeVar<String> greeting = ApptimizeVar.createString("welcome", "hi");
        assertTrue(VariableRegistry.getRegistry().get("welcome").contains(greeting));

        Apptimize.setVariable(greeting, "hello");
        // The new default is read back only after the pending work has run.
        Configs.idle();
        assertEquals("hello", runtime.getVariableValue(greeting));
    }
}
