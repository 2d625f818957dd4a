/*
 * Exercises event tracking against the ExperimentManager. Each trackEvent, recordValue, addToValue
 * or track call reaches the registered EventListeners, updates the counter of that name and leaves
 * an EVENT record in the session cache while the upload fails. The pending helper turns those
 * records into JSON keyed by name, and counted reads the counter snapshot, giving zero for an
 * absent name. The tests then check the counting rule of each style and value call, and that
 * events tracked while the session is ended or a config is being applied are kept.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {
    @After
    public void tearDown() {
        Apptimize.disable();
    }

    /**
     * Builds one test, id 11, whose single 100% variant sets the string variable "color" to the
     * given value; a higher sequence lets a later config replace an earlier one.
     */
    private static ExperimentConfig config(int sequence, String color) throws Exception {
        return Configs.config(sequence, Configs.test(11, "color", Collections.<AudienceCondition>emptyList(),
                Configs.variant(color, 100, Configs.variable("Variable", "color", "string", color, null))));
    }

    private static Map<String, Object> attributes(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** The pending EVENT records, by name. */
    private static Map<String, JSONObject> pending(ExperimentManager manager) throws Exception {
        // Later records with the same name overwrite earlier ones, so each name maps to its last
        // pending record.
        Map<String, JSONObject> records = new HashMap<>();
        for (BaseEvent event : manager.sessionCache.pendingEvents()) {
            JSONObject json = event.toJson();
            if ("EVENT".equals(json.getString("type"))) records.put(json.getString("name"), json);
        }
        return records;
    }

    private static double counted(ExperimentManager manager, String name) {
        Double value = manager.counters.snapshot().getValues().get(name);
        return value == null ? 0 : value;
    }

    @Test
    public void trackedEventsAndAValueAreCountedHeldAndStayPendingWhenTheSendFails() throws Exception {
        ApptimizeCore3 runtime = Configs.start();
        Configs.apply(config(2, "red"));
        ExperimentManager manager = runtime.getStore();
        List<String> heard = new ArrayList<>();
        manager.addEventListener(new EventListener() {
            public void onTestAccessed(long testId) {
            }

            public void onEvent(String name, EventStyle style, Map<String, Object> parameters) {
                heard.add(name + " " + style + " " + parameters);
            }
        });

        Apptimize.trackEvent("purchase", EventStyle.DEFAULT, attributes("item", "book"));
        Apptimize.trackEvent("share", EventStyle.DEFAULT, attributes("network", "mail"));
        Apptimize.recordValue("score", 2.5);

        assertEquals(3, heard.size());
        assertEquals("[purchase DEFAULT {item=book}, share DEFAULT {network=mail}]", heard.subList(0, 2).toString());
        assertTrue(heard.get(2).startsWith("score DEFAULT"));
        // Clearing the log first means any "upload failed" line found below can only come from
        // this send.
        ShadowLog.clear();
        Apptimize.sendResultsNow();
        Configs.idle();

        boolean failed = false;
        // The flag is ORed across all items, so one matching line is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) failed |= item.msg.startsWith("upload failed");
        assertTrue("the send reached ApiClient and failed", failed);
        Map<String, JSONObject> records = pending(manager);
        assertEquals("book", records.get("purchase").getJSONObject("params").getString("item"));
        assertEquals("mail", records.get("share").getJSONObject("params").getString("network"));
        assertEquals("DEFAULT", records.get("share").getString("style"));
        JSONObject score = records.get("score").getJSONObject("params");
        // The score parameter is read through the record's first key, whatever that key is called.
        assertEquals(2.5, score.getDouble(score.keys().next()), 0);
        assertEquals(1, counted(manager, "purchase"), 0);
        assertEquals(1, counted(manager, "share"), 0);
        assertEquals(2.5, counted(manager, "score"), 0);
    }

    @Test
    public void stylesAndValueCallsCountByTheirRules() throws Exception {
        ExperimentManager manager = Configs.start().getStore();

        Apptimize.trackEvent("hidden", EventStyle.SILENT, null);
        Apptimize.trackEvent("own", EventStyle.INTERNAL, attributes("k", 1));
        Apptimize.recordValue("level", 3);
        Apptimize.recordValue("level", 5);
        Apptimize.addToValue("revenue", 2);
        Apptimize.addToValue("revenue", 4.5);
        Apptimize.track("open");
        Apptimize.track("open");

        // SILENT and INTERNAL events get a pending record but no counter, under either their own
        // name or a prefixed one. recordValue keeps the last value (5), addToValue sums (2 + 4.5 =
        // 6.5), and track counts its calls (2).
        Map<String, Double> values = manager.counters.snapshot().getValues();
        assertFalse(values.containsKey("hidden") || values.containsKey("silent.hidden") || values.containsKey("own")
                || values.containsKey("internal.own"));
        assertEquals(5, values.get("level"), 0);
        assertEquals(6.5, values.get("revenue"), 0);
        assertEquals(2, values.get("open"), 0);
        Map<String, JSONObject> records = pending(manager);
        assertEquals("SILENT", records.get("hidden").getString("style"));
        assertEquals(1, records.get("own").getJSONObject("params").getInt("k"));
    }

    @Test
    public void nothingTrackedIsLostWhileTheSessionOrTheConfigChanges() throws Exception {
        ExperimentManager manager = Configs.start().getStore();
        Configs.apply(config(2, "red"));

        // While the session is ended, the tracked event is kept out of the pending list and
        // appears there only once startSession runs.
        manager.sessionCache.endSession();
        Apptimize.track("between");
        assertNull(pending(manager).get("between"));
        manager.sessionCache.startSession();
        assertTrue(pending(manager).containsKey("between"));

        // Captures the shared pool's thread so the loop below can wait until that thread is
        // blocked.
        Thread[] shared = new Thread[1];
        ThreadPools.SHARED.submit(() -> shared[0] = Thread.currentThread()).get();
        // The manager's lock is held while trackExperimentEvent is given the blue config. The loop
        // waits at most 400 × 5 ms = 2 s for the shared thread to report BLOCKED, and "during" is
        // tracked inside that window. After idle, the blue value and a count of 1 show that
        // neither the config nor the event was lost.
        synchronized (manager) {
            manager.trackExperimentEvent(config(3, "blue"), "server", null, false);
            for (int i = 0; i < 400 && shared[0].getState() != Thread.State.BLOCKED; i++) Thread.sleep(5);
            Apptimize.track("during");
        }
        Configs.idle();
        assertEquals("blue", manager.getVariable("color").getValue());
        assertEquals(1, counted(manager, "during"), 0);
        assertEquals(1, counted(manager, "between"), 0);
    }
}
