/*
 * Drives activity lifecycles through Robolectric and checks how the library turns them into
 * app-level sessions. The first activity start refreshes enrollment; stopping the last visible
 * activity ends the session and leaves one GAP record; a restart makes the session ready again.
 * The start helper zeroes the refresh counter after setup, so each test counts only the refreshes
 * that activities cause. Further tests cover the main-looper watchdog, started through a setup
 * property, and the refusals after disable.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private final AtomicInteger refreshes = new AtomicInteger();

    @After
    public void tearDown() {
        Apptimize.disable();
    }

    private ExperimentManager start() {
        ExperimentManager manager = Configs.start().getStore();
        manager.addExperimentsProcessedListener(refreshes::incrementAndGet);
        // Zeroed after the listener is added, so only later refreshes caused by activities are
        // counted.
        refreshes.set(0);
        return manager;
    }

    /**
     * Counts the pending records whose JSON "type" equals the given one, such as "GAP" or "EVENT".
     */
    private static int records(ExperimentManager manager, String type) throws Exception {
        int n = 0;
        for (BaseEvent event : manager.sessionCache.pendingEvents()) {
            if (type.equals(event.toJson().getString("type"))) n++;
        }
        return n;
    }

    @Test
    public void anActivityStartsAndEndsASessionAndRefreshesEnrollmentOnStart() throws Exception {
        ExperimentManager manager = start();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start().resume();
        Configs.idle();
        assertEquals(1, refreshes.get());

        controller.pause().stop();
        Configs.idle();
        // Stopping the only activity ends the session: it is no longer ready, and exactly one GAP
        // record is pending.
        assertFalse(manager.sessionCache.state.isReady());
        assertEquals(1, records(manager, "GAP"));

        controller.start().resume();
        Configs.idle();
        assertTrue(manager.sessionCache.state.isReady());
        // Restarting the same activity makes the session ready again but causes no second refresh,
        // so the count stays at 1.
        assertEquals(1, refreshes.get());
    }

    /** A second activity keeps the app in front; all destroyed, the next one starts the app again; an Activity
     * handed to setup is replayed into a new runtime. */
    @Test
    public void onlyTheAppAsAWholeStartsAndStops() throws Exception {
        ExperimentManager manager = start();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start().resume();
        first.pause().stop();
        Configs.idle();
        // The session stays ready and no GAP is written while the second activity is still
        // resumed.
        assertTrue(manager.sessionCache.state.isReady());
        assertEquals(0, records(manager, "GAP"));

        second.pause().stop();
        first.destroy();
        second.destroy();
        ActivityController<Activity> third = Robolectric.buildActivity(Activity.class).create().start().resume();
        Configs.idle();
        // The new activity takes the refresh count from 1 to 2.
        assertEquals(2, refreshes.get());

        Apptimize.disable();
        Apptimize.setup(third.get(), "app-key", null, null);
        ApptimizeLauncher.start();
        Configs.idle();
        third.pause().stop();
        Configs.idle();
        // The GAP counted here is in the new runtime's store, which shows that the third activity
        // counted as started there.
        assertEquals(1, records(Apptimize.runtime.getStore(), "GAP"));
    }

    /** Every property reader reads the hidden key "": this one entry is the endpoint and the watchdog interval. */
    private static List<Object> startWatchdog() {
        Properties properties = new Properties();
        properties.setProperty("", "3000");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, properties);
        ApptimizeLauncher.start();
        List<Object> reports = new CopyOnWriteArrayList<>();
        // Reports are collected into a thread-safe list that the test reads only after the
        // watchdog has been joined or has run for a while.
        ApptimizeCore2.instance.getEventDispatcher().setListener((type, payload) -> {
            if (type == EventType2.REPORT) reports.add(payload);
        });
        return reports;
    }

    @Test
    public void aPausedMainLooperIsReportedOnce() throws Exception {
        List<Object> reports = startWatchdog();
        // Nothing in this test idles the main looper, so the watchdog is expected to report it
        // once, with the main thread's name leading the results, and then exit within 8 s.
        Apptimize.watchdog.join(8000);
        assertFalse(Apptimize.watchdog.isAlive());
        assertEquals(1, reports.size());
        String mainThread = Looper.getMainLooper().getThread().getName();
        assertTrue(((PayloadEvent) reports.get(0)).results.startsWith(mainThread));
    }

    @Test
    public void aRunningMainLooperIsNotReportedAndDisableStopsTheWatchdog() throws Exception {
        List<Object> reports = startWatchdog();
        PollingThread watchdog = Apptimize.watchdog;
        // For 4 s the main looper is idled every 20 ms, so it keeps answering. The watchdog stays
        // alive without a report until disable stops it, within 2 s.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(watchdog.isAlive());
        Apptimize.disable();
        watchdog.join(2000);
        assertFalse(watchdog.isAlive());
        assertEquals(Collections.emptyList(), reports);
    }

    @Test
    public void afterDisableTrackingAndTestsAreRefused() throws Exception {
        ExperimentManager manager = start();
        Configs.apply(Configs.config(2, Configs.test(11, "colorTest", Collections.<AudienceCondition>emptyList(),
                Configs.variant("red", 100, Configs.variable("TestDescriptor", "colorTest", null, null, "red")))));
        Apptimize.trackEvent("before", EventStyle.DEFAULT, null);
        Configs.idle();
        assertEquals(1, records(manager, "EVENT"));

        // After disable, neither the public call nor a direct call on the old manager adds a
        // record, so the EVENT count stays at 1. runTest runs only the baseline, even though the
        // config had enrolled the device in red.
        Apptimize.disable();
        Apptimize.trackEvent("after", EventStyle.DEFAULT, null);
        manager.trackEventWithParams("after", EventStyle.DEFAULT, Collections.<String, Object>emptyMap());
        Configs.idle();
        assertEquals(1, records(manager, "EVENT"));
        CodeBlockTestTest.Block block = new CodeBlockTestTest.Block();
        Apptimize.runTest("colorTest", block);
        assertEquals(Collections.singletonList("baseline"), block.ran);
    }
}
