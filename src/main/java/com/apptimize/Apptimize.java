package com.apptimize;

import android.content.Context;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/** The library's public entry point. */
public class Apptimize {
    public static final String TAG = "Apptimize";

    static volatile ApptimizeCore3 runtime;
    static volatile ApptimizeCache callFilter;
    static volatile ApptimizeCore3 valueProvider;
    static boolean s = false;
    static boolean shortCircuit = false;
    static final Map<String, String> forcedVariations = new ConcurrentHashMap<>();

    private static Context appContext;
    private static String appKey;
    private static ApptimizeOptions options;
    private static Properties properties;

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean resumed);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, boolean resumed);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED, EXPERIMENT_STOPPED, EXPERIMENT_WINNER_SELECTED, VARIANT_CHANGED, OTHER
    }

    /** The host app hands over its application context, app key, options and properties before the start. */
    public static synchronized void setup(Context context, String key, ApptimizeOptions apptimizeOptions, Properties props) {
        appContext = context.getApplicationContext();
        appKey = key;
        options = apptimizeOptions == null ? new ApptimizeOptions() : apptimizeOptions;
        properties = props == null ? new Properties() : props;
    }

    static synchronized void launch() {
        if (runtime != null) return;
        if (appContext == null) throw new IllegalStateException("Apptimize.setup was not called");
        ApptimizeCore3.validateProperties(properties);
    }

    /** Stops the runtime: after it, tracking and tests are refused. */
    public static synchronized void disable() {
        ApptimizeCore3 current = runtime;
        runtime = null;
        if (current != null) current.getStore().shutdown();
    }

    static void a(String message) {
        Logger.warn(TAG, message);
    }

    static void d() {
        Logger.info(TAG, "launch tracking enabled for this device");
    }
}
