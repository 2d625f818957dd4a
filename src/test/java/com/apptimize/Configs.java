package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test fixture: starts the library as an app would, and builds experiment configs in code. The config parsers read
 * every field under the hidden key "", so a config enters where the parsed configs are received:
 * ExperimentManager.trackExperimentEvent, which hands it to the StateManager as a fetched config.
 */
final class Configs {
    private Configs() {
    }

    static ApptimizeCore3 start() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, null);
        ApptimizeLauncher.start();
        idle();
        return Apptimize.runtime;
    }

    /** Runs what is queued on the library's serial and notification executors, then on the main looper. */
    static void idle() {
        try {
            // Two rounds, because work on one executor may queue more work on the other.
            for (int i = 0; i < 2; i++) {
                // An empty task finishes only after the work queued ahead of it on a serial
                // executor.
                ThreadPools.serial.submit(() -> { }).get(5, TimeUnit.SECONDS);
                ThreadPools.SHARED.submit(() -> { }).get(5, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Last, the main looper runs the messages the executor work may have posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject variable(String kind, String name, String type, Object value, String extra) throws Exception {
        return new JSONObject().put("kind", kind).put("name", name).put("type", type).put("value", value)
                .put("extra", extra);
    }

    /** A variant with this weight (percent) whose values map variable keys to variables. */
    static Variant variant(String name, double weight, JSONObject... variables) throws Exception {
        JSONObject values = new JSONObject();
        // Keyed by each variable's name, so a repeated name keeps only the last variable.
        for (JSONObject v : variables) values.put(v.getString("name"), v);
        return new Variant(new JSONObject().put("name", name).put("weight", weight).put("values", values), null);
    }

    static ExperimentTest test(long id, String name, List<AudienceCondition> targeting, Variant... variants) throws Exception {
        // The enrolled variant name is always name + "-variant", and the start time is null.
        return new ExperimentTest(new TargetingRules("targeting", targeting), VariantRules.fromJson(new JSONObject(), null),
                id, null, name, ApptimizeTestType.CODE_BLOCK, name + "-variant", Arrays.asList(variants), null, 0, 1);
    }

    static ExperimentConfig config(int sequence, ExperimentTest... tests) throws Exception {
        return config(sequence, new JSONObject().put("name", "experiment"), tests);
    }

    /** A config with one experiment read from this JSON (its "changes" are visual changes) and these tests. */
    static ExperimentConfig config(int sequence, JSONObject experiment, ExperimentTest... tests) throws Exception {
        ExperimentPayload payload = ExperimentPayload.fromJson(experiment, null);
        // The tests go into the payload, not directly into the config.
        payload.tests.addAll(Arrays.asList(tests));
        Constructor<ExperimentConfig> constructor = ExperimentConfig.class.getDeclaredConstructor(int.class, String.class,
                int.class, List.class, List.class, TargetingRules.class, VariantRules.class, List.class, List.class,
                List.class, List.class);
        constructor.setAccessible(true);
        // The config has a single payload that carries every test; the other lists are empty.
        return constructor.newInstance(4, "config", sequence, Collections.emptyList(), Collections.singletonList("key"),
                new TargetingRules("targeting", new ArrayList<AudienceCondition>()),
                VariantRules.fromJson(new JSONObject(), null), Collections.emptyList(), Collections.singletonList(payload),
                Collections.emptyList(), Collections.emptyList());
    }

    /** Hands the config in as a fetched one and waits until it is applied. */
    static void apply(ExperimentConfig config) {
        // Origin "server" marks this as a fetched config.
        Apptimize.runtime.getStore().trackExperimentEvent(config, "server", null, false);
        idle();
    }
}
