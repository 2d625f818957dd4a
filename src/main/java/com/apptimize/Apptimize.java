package com.apptimize;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The library's public entry point. */
public class Apptimize {
    public static final String TAG = "Apptimize";
    private static final long RESULTS_DELAY_MS = 30000;
    private static final ScheduledExecutorService POLLER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "apptimize-poll");
        thread.setDaemon(true);
        return thread;
    });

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
    private static OnExperimentRunListener experimentRunListener;
    private static OnTestRunListener testRunListener;
    private static OnTestEnrollmentChangedListener enrollmentListener;
    private static final List<OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<>();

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
        String endpoint = ApptimizeCore3.getEndpoint(properties);
        Long pollIntervalMs = ApptimizeCore3.getPollIntervalMs(properties);
        Long syncIntervalMs = ApptimizeCore3.getSyncIntervalMs(properties);
        boolean testMode = ApptimizeCore3.isTestMode(properties);
        Logger.info(TAG, "starting in environment " + ApptimizeCore3.getEnvironmentName(properties) + ", log level "
                + ApptimizeCore3.getLogLevel(properties) + ", app " + ApptimizeCore3.getAppName(properties));

        ClientContext context = new ServiceSupplier().get();
        StorageProvider configStorage = new StorageProvider(appContext, "apptimize-config.db");
        StorageProvider localStorage = new StorageProvider(appContext, "apptimize-local.db");
        callFilter = new ApptimizeCache(appContext, context, true, ApptimizeCore3.isLoggingEnabled(properties));
        String deviceId = DeviceUtils.getStoredKey(appContext, context);

        ApiClient api = new ApiClient(new SettingsStore(endpoint == null ? "" : endpoint), new Random(),
                new SdkInfo(DeviceUtils.getSdkVersion()), appKey, context, new ConnectivityState(appContext));
        SessionInfo session = new SessionInfo(deviceId, null);
        ConfigStore attributes = new ConfigStore(appContext);
        ExperimentManager manager = new ExperimentManager(new TestHolder(appContext), new SessionCache(session),
                new AttributeStore(attributes), new Counters(), attributes, new FeatureFlagStore(attributes),
                new FlagSetStore(), new EnrollmentPersistence(appContext), experimentRunListener, testRunListener,
                enrollmentListener, processedListeners,
                Collections::emptyMap, DeviceUtils.getAppVersionName(appContext), deviceId, null, null, null,
                null, null, null, new EventTracker(api, appKey, RESULTS_DELAY_MS), appContext, SdkConfig.DEFAULTS,
                session, testMode, true);
        MessageHandler messageHandler = new MessageHandler(appKey, DeviceUtils.getSdkVersion(), deviceId, endpoint,
                new ClientFactory(10000), new StateStore(manager, attributes.getSettings()), null, context,
                endpoint == null);

        ApptimizeCore3 core = new ApptimizeCore3(manager, messageHandler, context, appContext, appKey,
                configStorage, localStorage, options, properties, true);
        runtime = core;
        valueProvider = core;
        core.initialize();

        StateManager stateManager = new StateManager(new StateHolder(configStorage, context, false), configStorage,
                localStorage, Collections.<Interceptor>singletonList(new EventInterceptor(manager)), manager, manager,
                new SessionTracker(), appKey, deviceId, deviceId, context, System::currentTimeMillis);
        manager.enrollmentManager.attach(stateManager);
        if (pollIntervalMs != null) {
            new MetadataClient(api, context, appKey, appKey + ".json",
                    config -> manager.trackEventAsync(config, "server", null, false), POLLER).start(pollIntervalMs);
        }
    }

    public static synchronized void setOnExperimentRunListener(OnExperimentRunListener listener) {
        experimentRunListener = listener;
        if (runtime != null) runtime.addExperimentRunListener(listener);
    }

    public static synchronized void setOnTestRunListener(OnTestRunListener listener) {
        testRunListener = listener;
        if (runtime != null) runtime.addTestRunListener(listener);
    }

    public static synchronized void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        enrollmentListener = listener;
        if (runtime != null) runtime.addEnrollmentListener(listener);
    }

    public static synchronized void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        processedListeners.add(listener);
        if (runtime != null) runtime.addExperimentsProcessedListener(listener);
    }

    public static synchronized void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        processedListeners.remove(listener);
        if (runtime != null) runtime.removeExperimentsProcessedListener(listener);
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
