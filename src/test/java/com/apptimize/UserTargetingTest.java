/*
 * Tests how the runtime targets users, under Robolectric: stored user attributes and their reload,
 * the evaluation of audience conditions, and enrollment changes driven by attributes or the
 * customer user id. The helpers build conditions through reflection and wrap one in a
 * single-variant test. applyAndKeep puts that config where each later refresh re-evaluates it.
 * startListening records the enrollment callbacks in heard, and the enrollment tests call
 * Configs.idle after each change before comparing heard in order. tearDown clears the listener and
 * disables the runtime after every test.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTargetingTest {
    /**
     * Boxed so that assertEquals compares them with the Boolean that evaluate returns, which is
     * null when a condition has no answer.
     */
    private static final Boolean T = Boolean.TRUE;
    private static final Boolean F = Boolean.FALSE;
    /**
     * Holds the callbacks in arrival order, for example "enrolled checkout" then "unenrolled
     * checkout OTHER".
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        // The listener is set statically, so it is cleared here to stop a later test from
        // reporting into this instance's list.
        Apptimize.setOnTestEnrollmentChangedListener(null);
        Apptimize.disable();
    }

    private void startListening() {
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                heard.add("enrolled " + info.getTestName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                heard.add("unenrolled " + info.getTestName() + " " + reason);
            }
        });
    }

    /** AudienceCondition.fromJson reads every field under "": conditions are built at its private constructor. */
    private static AudienceCondition condition(Operator op, ValueSource source, Object operand) throws Exception {
        // The parameter order is value type, value source, operator, operand, context.
        Constructor<AudienceCondition> c = AudienceCondition.class.getDeclaredConstructor(ValueType.class,
                ValueSource.class, Operator.class, Object.class, ClientContext.class);
        c.setAccessible(true);
        // The value type is derived from the operator through typeOf, and the context is passed as
        // null.
        return c.newInstance(AudienceCondition.typeOf(op), source, op, operand, null);
    }

    private static AudienceCondition attribute(String name, Operator op, Object operand) throws Exception {
        // In the first test the name carries a "custom." prefix, while setUserAttribute uses the
        // bare name "plan".
        return condition(op, new ContextValueSource(name, null), operand);
    }

    private static AudienceCondition group(Operator op, AudienceCondition... children) throws Exception {
        // A group has no value source, and its children list is the operand, so group(AND) with no
        // children evaluates to null.
        return condition(op, null, Arrays.asList(children));
    }

    private static ExperimentTest test(long id, String name, AudienceCondition targeting) throws Exception {
        // Builds one targeting condition and one variant "on" at 100. The first test reads the
        // variable back as getStringVariable(name, "off"), which gives "on".
        return Configs.test(id, name, Collections.singletonList(targeting),
                Configs.variant("on", 100, Configs.variable("Variable", name, "string", "on", null)));
    }

    /**
     * saveState's channel.call (channel null: getDeclaredMethod("")) throws before LocalUpdateTask keeps the applied
     * config in the StateHolder, which each later refresh re-evaluates: the test keeps it there, the step after the stop.
     */
    private static void applyAndKeep(ExperimentConfig config) throws Exception {
        Configs.apply(config);
        // The private states field of the enrollment manager is reached by reflection so that its
        // active state can be replaced with the applied config.
        Field states = EnrollmentManager.class.getDeclaredField("states");
        states.setAccessible(true);
        ((StateManager) states.get(Apptimize.runtime.getStore().enrollmentManager)).activeState.setState(
                new StoredState("device", "server", null, 0, config, null, IdentityProvider.current(), true));
    }

    @Test
    public void anAttributeTargetedTestEnrollsOnlyWhileTheAttributeMatches() throws Exception {
        Configs.start();
        startListening();
        applyAndKeep(Configs.config(2, test(7, "checkout", attribute("custom.plan", Operator.EQUALS, "gold"))));
        // No plan attribute is set yet, so the condition has no answer and nothing enrolls.
        assertTrue(Apptimize.getTestInfo().isEmpty());

        // "Gold" matches the operand "gold" because string equality ignores case.
        Apptimize.setUserAttribute("plan", "Gold");
        Configs.idle();
        assertEquals(Long.valueOf(7), Apptimize.getTestInfo().get("checkout").getTestId());
        assertEquals("on", Apptimize.getStringVariable("checkout", "off"));

        // "free" fails the condition, so the test unenrolls with reason OTHER and the variable
        // falls back to its default.
        Apptimize.setUserAttribute("plan", "free");
        Configs.idle();
        assertTrue(Apptimize.getTestInfo().isEmpty());
        assertEquals("off", Apptimize.getStringVariable("checkout", "off"));
        assertEquals(Arrays.asList("enrolled checkout", "unenrolled checkout OTHER"), heard);
    }

    @Test
    public void attributesSetThenReadComeBackPerTypeAndKind() throws Exception {
        ApptimizeCore3 runtime = Configs.start();
        Apptimize.setUserAttribute("plan", "gold");
        Apptimize.setUserAttribute("seats", 3);
        Apptimize.setUserAttribute("score", 2.0);
        Apptimize.setUserAttribute("trial", true);
        assertEquals("gold", Apptimize.getUserAttributeString("plan"));
        // A USER_PROFILE attribute of the same name is kept apart from the user attributes, and
        // the final assertion shows it survives removeAllUserAttributes.
        runtime.applyUpdate(AttributeType.USER_PROFILE, "plan", "profile");
        assertEquals(Integer.valueOf(3), Apptimize.getUserAttributeInteger("seats"));
        assertEquals(Double.valueOf(2.0), Apptimize.getUserAttributeDouble("score"));
        assertEquals(T, Apptimize.getUserAttributeBoolean("trial"));
        // Reads do not convert between kinds: an integer asked for as a string, or a string asked
        // for as a boolean, gives null.
        assertNull(Apptimize.getUserAttributeString("seats"));
        assertNull(Apptimize.getUserAttributeBoolean("plan"));

        // read again from the stored JSON, where 2.0 is written as 2
        Apptimize.reloadUserAttributes();
        assertEquals(Double.valueOf(2.0), Apptimize.getUserAttributeDouble("score"));
        Map<String, Object> bulk = new HashMap<>();
        bulk.put("plan", "silver");
        // A null value in the bulk map removes that key, which is why only plan and score remain
        // below.
        bulk.put("seats", null);
        Apptimize.setUserAttributes(bulk);
        Apptimize.removeUserAttribute("trial");
        assertEquals(new java.util.HashSet<>(Arrays.asList("plan", "score")), Apptimize.getUserAttributes().keySet());
        assertEquals("silver", Apptimize.getUserAttributeString("plan"));

        // Disabling and restarting shows that the attributes persist across runtimes.
        Apptimize.disable();
        runtime = Configs.start();
        assertEquals("silver", Apptimize.getUserAttributeString("plan"));
        Apptimize.removeAllUserAttributes();
        assertTrue(Apptimize.getUserAttributes().isEmpty());
        assertEquals("profile", runtime.getAttributes(AttributeType.USER_PROFILE).get("plan"));
    }

    @Test
    public void aRefreshKeepsNewFeatureFlagsBesideChangedAttributes() {
        ExperimentManager manager = Configs.start().getStore();
        // Both maps go through one refresh, and the attribute and the feature flag are each
        // visible afterwards.
        manager.refreshEnrollments(Collections.singletonMap("plan", "gold"), Collections.singletonMap("beta", true));
        assertEquals("gold", Apptimize.getUserAttributeString("plan"));
        assertEquals(T, manager.getFeatureFlags().get("beta"));
    }

    /** The lock file's name is hidden (""), so the disk lock is the files folder itself, which can't be locked. */
    @Test
    public void aPreferenceReadWhoseLockFailsGivesTheDefault() throws Exception {
        Constructor<PreferenceStore> c = PreferenceStore.class.getDeclaredConstructor(ClientContext.class);
        c.setAccessible(true);
        PreferenceStore store = c.newInstance((ClientContext) null);
        store.initDiskStore(RuntimeEnvironment.getApplication());
        // Each read falls back to its default, true and 7L, instead of failing.
        assertEquals(T, store.getBoolean(RuntimeEnvironment.getApplication(), "flag", true));
        assertEquals(7L, store.getLong(RuntimeEnvironment.getApplication(), "count", 7L));
    }

    @Test
    public void changingTheCustomerUserIdUnenrollsAndReevaluatesForTheNewUser() throws Exception {
        ApptimizeCore3 runtime = Configs.start();
        startListening();
        applyAndKeep(Configs.config(2, test(8, "vip",
                condition(Operator.IN_LIST, new NamedValueSource("userId"), Arrays.asList("alice", "bob")))));
        // No customer user id is set yet, so the userId IN_LIST condition does not enroll.
        assertTrue(Apptimize.getTestInfo().isEmpty());

        Apptimize.setCustomerUserId("alice");
        Configs.idle();
        assertEquals(Collections.singletonList("enrolled vip"), heard);
        heard.clear();
        Apptimize.setCustomerUserId("bob");
        Configs.idle();
        // A new id first unenrolls with CUSTOMER_USER_ID_CHANGED and then re-evaluates; bob is in
        // the list, so the test enrolls again.
        assertEquals(Arrays.asList("unenrolled vip CUSTOMER_USER_ID_CHANGED", "enrolled vip"), heard);
        heard.clear();
        Apptimize.setCustomerUserId("carol");
        // Setting the same id twice yields a single unenrollment, and carol is not in the list, so
        // no enrollment follows.
        Apptimize.setCustomerUserId("carol");
        Configs.idle();
        assertEquals(Collections.singletonList("unenrolled vip CUSTOMER_USER_ID_CHANGED"), heard);
        assertTrue(Apptimize.getTestInfo().isEmpty());

        assertEquals("carol", Apptimize.getCustomerUserId());
        // The id is also persisted in preferences under KeyRemover.KEY.
        assertEquals("carol", PreferenceStore.getInstance().openPreferences(RuntimeEnvironment.getApplication())
                .getString(KeyRemover.KEY, null));
        String events = "";
        // The pending session events are concatenated as JSON so that a USER_ID_CHANGE event
        // carrying the new id can be found.
        for (BaseEvent event : runtime.getStore().sessionCache.pendingEvents()) events += event.toJson();
        assertTrue(events.contains("\"type\":\"USER_ID_CHANGE\",") && events.contains("\"userId\":\"carol\""));
    }

    @Test
    public void conditionRules() throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("plan", "Gold");
        attributes.put("seats", 3);
        attributes.put("build", "10");
        attributes.put("empty", null);
        // The context takes the attribute map, the named values read by NamedValueSource (here
        // userId), and 0.
        EvaluationContext ctx = new EvaluationContext(attributes, Collections.singletonMap("userId", "alice"), 0);
        // strings: equality ignores case; a string that is no number against a number, or no value, gives no answer
        assertEquals(T, attribute("plan", Operator.EQUALS, "gold").evaluate(ctx));
        assertEquals(F, attribute("plan", Operator.NOT_EQUALS, "GOLD").evaluate(ctx));
        // "Gold" is not a number, so comparing it with 5 gives null, not false.
        assertNull(attribute("plan", Operator.EQUALS, 5).evaluate(ctx));
        assertNull(attribute("missing", Operator.EQUALS, "x").evaluate(ctx));
        assertEquals(T, condition(Operator.EQUALS, new NamedValueSource("userId"), "ALICE").evaluate(ctx));
        // numbers, numeric strings on either side compare as numbers
        assertEquals(T, attribute("seats", Operator.GREATER_THAN, 2).evaluate(ctx));
        assertEquals(F, attribute("seats", Operator.LESS_THAN, 3).evaluate(ctx));
        assertEquals(T, attribute("seats", Operator.LESS_THAN_OR_EQUAL, "3").evaluate(ctx));
        // The string "10" compares as the number 10, so it is greater than 9, which a text
        // comparison would not give.
        assertEquals(T, attribute("build", Operator.GREATER_THAN, 9).evaluate(ctx));
        assertNull(attribute("seats", Operator.GREATER_THAN, "many").evaluate(ctx));
        // regex: whole value, ignoring case; a bad pattern gives no answer
        assertEquals(T, attribute("plan", Operator.MATCHES_REGEX, "^go.*").evaluate(ctx));
        // "old" is found inside "Gold" but does not span the whole value, so the match is false.
        assertEquals(F, attribute("plan", Operator.MATCHES_REGEX, "old").evaluate(ctx));
        // "g.l." matches "Gold" as a whole when case is ignored, so NOT_MATCHES_REGEX is false.
        assertEquals(F, attribute("plan", Operator.NOT_MATCHES_REGEX, "g.l.").evaluate(ctx));
        assertNull(attribute("plan", Operator.MATCHES_REGEX, "(").evaluate(ctx));
        // lists
        assertEquals(T, attribute("plan", Operator.IN_LIST, Arrays.asList("silver", "GOLD")).evaluate(ctx));
        // 3 is found because it equals 3.0 as a number.
        assertEquals(T, attribute("seats", Operator.IN_LIST, Arrays.asList(1, 3.0)).evaluate(ctx));
        // A match decides the result even when the list also holds null.
        assertEquals(F, attribute("plan", Operator.NOT_IN_LIST, Arrays.asList(null, "gold")).evaluate(ctx));
        // With no match, the null entry leaves the answer unknown.
        assertNull(attribute("plan", Operator.IN_LIST, Arrays.asList(null, "silver")).evaluate(ctx));
        // AND / OR / NOT, with an unanswered child
        AudienceCondition yes = attribute("plan", Operator.EQUALS, "gold");
        AudienceCondition no = attribute("seats", Operator.EQUALS, 4);
        AudienceCondition unknown = attribute("missing", Operator.EQUALS, "x");
        assertEquals(F, group(Operator.AND, yes, no).evaluate(ctx));
        // AND gives false if any child is false, otherwise null if any child is unknown. OR gives
        // true if any child is true, otherwise null if any child is unknown.
        assertNull(group(Operator.AND, yes, unknown).evaluate(ctx));
        assertEquals(F, group(Operator.AND, unknown, no).evaluate(ctx));
        assertEquals(T, group(Operator.OR, unknown, yes).evaluate(ctx));
        assertNull(group(Operator.OR, no, unknown).evaluate(ctx));
        assertEquals(F, group(Operator.NOT, yes).evaluate(ctx));
        // NOT with more than one child gives null.
        assertNull(group(Operator.NOT, yes, no).evaluate(ctx));
        assertNull(group(Operator.AND).evaluate(ctx));
        // a child that could not be read is kept as null, and skipped
        assertEquals(Collections.emptySet(), group(Operator.AND, null, yes).getRequiredKeys(ctx));
        // attribute defined / null: the operand names the attribute
        assertEquals(T, condition(Operator.ATTRIBUTE_IS_DEFINED, null, "empty").evaluate(ctx));
        assertEquals(T, condition(Operator.ATTRIBUTE_IS_NULL, null, "empty").evaluate(ctx));
        assertEquals(F, condition(Operator.ATTRIBUTE_IS_DEFINED, null, "missing").evaluate(ctx));
        assertEquals(T, condition(Operator.ATTRIBUTE_IS_NOT_DEFINED, null, "missing").evaluate(ctx));
        assertEquals(T, condition(Operator.ATTRIBUTE_IS_NOT_NULL, null, "plan").evaluate(ctx));
    }
}
