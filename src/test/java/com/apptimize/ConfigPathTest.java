/*
 * Follows configs and requests through the library. A config handed to the store ends in a
 * variable value, test info and one enrollment callback. A setup with a single property makes
 * polled fetches fail and repeat. PeriodicTask's pause and resume drop or add its scheduled run.
 * ApiClient requests end in their callback's failure path, or in skipped when offline.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigPathTest {
    /**
     * Filled by the listener in the first test and read after Configs.apply has waited for queued
     * work.
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        // The listener is set through a static call, so it is cleared to keep later tests from
        // feeding this list.
        Apptimize.setOnTestEnrollmentChangedListener(null);
        Apptimize.disable();
    }

    /** The parsed config enters at trackExperimentEvent, where MetadataClient's sink (TrackEventTask) hands it. */
    @Test
    public void aHandedInConfigEndsInAnEnrollment() throws Exception {
        ApptimizeCore3 runtime = Configs.start();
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
        Configs.apply(Configs.config(2, Configs.test(11, "color", Collections.<AudienceCondition>emptyList(),
                Configs.variant("red", 100, Configs.variable("Variable", "color", "string", "red", null)))));

        ExperimentManager manager = runtime.getStore();
        assertEquals("red", manager.getVariable("color").getValue());
        assertEquals(Long.valueOf(11), manager.getTestInfos().get("color").getTestId());
        // The name comes from Configs.test, which appends -variant to the test name, not from the
        // variant named red.
        assertEquals("color-variant", manager.getTestInfos().get("color").getEnrolledVariantName());
        // Exactly one enrollment and no unenrollment were heard.
        assertEquals(Collections.singletonList("enrolled color"), heard);
    }

    /** The property names are hidden (""): one entry is endpoint and poll interval at once, so the URL is "3000/..". */
    @Test
    public void thePolledFetchEndsInTheFailurePathAndIsRepeated() throws Exception {
        ShadowLog.clear();
        Properties properties = new Properties();
        properties.setProperty("", "3000");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, properties);
        ApptimizeLauncher.start();
        // Checks the log every 100 ms for up to 8 seconds until two failed fetches appear. The
        // assertion wants exactly two, so a third one logged before the check would fail it.
        long end = System.currentTimeMillis() + 8000;
        while (failedFetches() < 2 && System.currentTimeMillis() < end) Thread.sleep(100);
        assertEquals(2, failedFetches());
    }

    @Test
    public void aPausedPollIsNoLongerScheduledUntilResumed() {
        // One core thread; the queue size shows whether the poll's run is scheduled.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        PeriodicTask poll = new PeriodicTask(executor, new DebugFlags() {
            @Override
            public void run() {
            }
        }, null);
        poll.setPeriod(60000);
        // After a period is set, resume puts exactly one run in the queue.
        poll.resume();
        assertEquals(1, executor.getQueue().size());
        poll.pause();
        // A cancelled task can stay in the queue until purge removes it, so the size is read only
        // after purging.
        executor.purge();
        assertEquals(0, executor.getQueue().size());
        poll.resume();
        // A paused poll can be resumed, and it schedules one run again.
        assertEquals(1, executor.getQueue().size());
        executor.shutdownNow();
    }

    /**
     * Counts the entries logged under the MetadataClient tag whose message is exactly Config fetch
     * failed, since the clear at the start of the test.
     */
    private static int failedFetches() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MetadataClient")) {
            if (item.msg.equals("Config fetch failed")) n++;
        }
        return n;
    }

    /** A well-formed URL reaches setRequestMethod(""), which refuses every request; offline, none is sent. */
    @Test
    public void aRequestEndsInTheCallbacksFailurePath() {
        Context app = RuntimeEnvironment.getApplication();
        // The settings point at a loopback URL, and the ConnectivityState reads the real
        // application context, so the shadowed network change below reaches it.
        ApiClient api = new ApiClient(new SettingsStore("http://127.0.0.1:9"), new Random(), new SdkInfo("1"), "key",
                new ServiceSupplier().get(), new ConnectivityState(app));
        List<String> outcomes = new ArrayList<>();
        api.fetchKeys("app-key", new Recorder<java.util.Set<String>>(outcomes));
        api.fetchConfig("file", "app-key", new Recorder<org.json.JSONObject>(outcomes));
        api.postConfig("file", "app-key", new Recorder<org.json.JSONObject>(outcomes));
        // With no active network, the next call is expected to be skipped without sending
        // anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        api.fetchKeys("app-key", new Recorder<java.util.Set<String>>(outcomes));
        // The three online calls end in failure and the offline one in skipped, in the order the
        // calls were made.
        assertEquals(java.util.Arrays.asList("failure", "failure", "failure", "skipped"), outcomes);
    }

    /**
     * Records only which callback path ran, so outcomes can be compared without any server.
     */
    private static class Recorder<T> implements ResponseCallback<T> {
        private final List<String> outcomes;

        Recorder(List<String> outcomes) {
            this.outcomes = outcomes;
        }

        public void onSkipped() { outcomes.add("skipped"); }
        public void onNotModified() { outcomes.add("not modified"); }
        public void onSuccess(T result, HttpURLConnection connection) { outcomes.add("success"); }
        public void onFailure() { outcomes.add("failure"); }
    }
}
