package com.apptimize;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The library's public entry point. */
public class Apptimize {
    public static final String TAG = "Apptimize";
    /**
     * The delay handed to EventTracker: 30000 ms is 30 seconds.
     */
    private static final long RESULTS_DELAY_MS = 30000;
    /**
     * A single daemon thread, so config polls never overlap and never keep the process alive.
     */
    private static final ScheduledExecutorService POLLER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "apptimize-poll");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Null until launch() and again after disable(); readers copy it to a local first because it
     * can change between reads.
     */
    static volatile ApptimizeCore3 runtime;
    static volatile ApptimizeCache callFilter;
    /**
     * The same object as runtime once launched; getTestInfo checks it before it blocks.
     */
    static volatile ApptimizeCore3 valueProvider;
    static boolean s = false;
    static boolean shortCircuit = false;
    static final Map<String, String> forcedVariations = new ConcurrentHashMap<>();
    static LifecycleManager lifecycleManager;
    /**
     * Held weakly, so the activity passed to setup is not kept alive after it is destroyed.
     */
    private static WeakReference<Activity> startActivity;
    static PollingThread watchdog;
    private static MetadataClient metadataClient;
    /** The process's side of the cross-process sync: a ServiceClient, or the no-op MessengerConnection. */
    static ClientBase sync;

    private static Context appContext;
    // The dashboard link's address when no endpoint property is set (that property is read under a hidden key, ""):
    // launch() hands it to MessageHandler as its base URL.
    static volatile String dashboardUrl;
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
        // A different application context drops the lifecycle manager, so lifecycle() registers
        // anew on the new application.
        if (appContext != context.getApplicationContext()) lifecycleManager = null;
        // Only an Activity context is kept, so that launch() can replay its lifecycle.
        startActivity = context instanceof Activity ? new WeakReference<>((Activity) context) : null;
        appContext = context.getApplicationContext();
        appKey = key;
        // Null options and properties become empty defaults, so launch() never reads null.
        options = apptimizeOptions == null ? new ApptimizeOptions() : apptimizeOptions;
        properties = props == null ? new Properties() : props;
    }

    static synchronized void launch() {
        // Later calls return at once; the runtime is built only once until disable().
        if (runtime != null) return;
        // setup() must come first because it supplies the application context.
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
        // An endpoint property wins over dashboardUrl; with neither, linkUrl is null and the last
        // argument is true.
        String linkUrl = endpoint != null ? endpoint : dashboardUrl;
        MessageHandler messageHandler = new MessageHandler(appKey, DeviceUtils.getSdkVersion(), deviceId, linkUrl,
                new ClientFactory(10000), new StateStore(manager, attributes.getSettings()), null, context,
                linkUrl == null);

        ApptimizeCore3 core = new ApptimizeCore3(manager, messageHandler, context, appContext, appKey,
                configStorage, localStorage, options, properties, true);
        // Both fields point to the same core, and both are set before core.initialize() runs.
        runtime = core;
        valueProvider = core;
        core.initialize();

        // A mutable copy, because the image cache is added below when visual changes are on.
        List<Interceptor> interceptors = new ArrayList<>(Collections.singletonList(new EventInterceptor(manager)));
        if (options.isVisualChangesEnabled()) {
            Config ui = new Config();
            ImageCache images = new ImageCache(appContext, ui, ThreadPools.background,
                    uri -> appContext.getContentResolver().openInputStream(Uri.parse(uri.toString())), context);
            // The instance is not kept here; it shares the lifecycle manager with ActivityMonitor.
            new ScreenTracker(appContext.getClassLoader(), lifecycle(), messageHandler, context, manager, ui, images, false);
            interceptors.add(images);
        }
        // Unpaused only after the screen tracker, if any, has been built.
        messageHandler.setPaused(false);
        StateManager stateManager = new StateManager(new StateHolder(configStorage, context, false), configStorage,
                localStorage, interceptors, manager, manager,
                new SessionTracker(), appKey, deviceId, deviceId, context, System::currentTimeMillis);
        manager.enrollmentManager.attach(stateManager);
        // Registered after the state manager is attached and before the start activity is
        // replayed.
        new ActivityMonitor(lifecycle()).addListener(new LifecycleListener(manager));
        Activity activity = startActivity == null ? null : startActivity.get();
        // lifecycleManager was set by the lifecycle() call above, so it is not null here;
        // replaying lets the monitor see an activity that is already running.
        if (activity != null) lifecycleManager.replay(activity);
        ApptimizeCore2.instance = new ApptimizeCore2(context.getEventTracker());
        if (syncIntervalMs != null) {
            // Narrowed to int: intervals beyond Integer.MAX_VALUE ms (about 24.8 days) wrap.
            watchdog = new PollingThread(ApptimizeCore2.instance, syncIntervalMs.intValue());
            // A daemon thread, so the watchdog does not keep the process alive.
            watchdog.setDaemon(true);
            watchdog.start();
        }
        if (pollIntervalMs != null) {
            // Each polled config is tracked as a "server" event through the manager.
            metadataClient = new MetadataClient(api, context, appKey,
                    config -> manager.trackEventAsync(config, "server", null, false), POLLER);
            metadataClient.start(pollIntervalMs);
        }
        // Several processes (an activity runs outside the app's process): each binds ApptimizeService, and the holder
        // of its lock polls configs. Which process this is can't be asked (DeviceUtils.isMainProcess looks up the
        // ActivityManager under a hidden name: null, NPE), so each sets up the service side; Android creates the
        // service, and uses it, only in the process the manifest names. One process: the no-op side.
        sync = new MessengerConnection();
        if (DeviceUtils.hasExternalActivity(appContext)) {
            ChannelRegistry channels = context.getChannelRegistry();
            // Set once per process; a launch after disable() keeps the earlier handler.
            if (ApptimizeService.handler == null) {
                ApptimizeService.handler = new ServiceHandler(channels, appContext, context.getEventTracker());
            }
            // Without a metadata client there is nothing to pause or resume, so the client gets no
            // poller.
            PeriodicTask polling = metadataClient == null ? null : metadataClient.poller;
            ServiceClient client = new ServiceClient(appContext, Looper.getMainLooper(), channels,
                    polling == null ? null : new ServiceClient.Poller() {
                        @Override public void start() { polling.resume(); }
                        @Override public void stop() { polling.pause(); }
                    });
            client.bind();
            // bind() comes before the client is set as the channel's outbound side.
            channels.setOutbound(client);
            sync = client;
        }
    }

    public static synchronized void setOnExperimentRunListener(OnExperimentRunListener listener) {
        // Kept for the next launch(), which passes it to ExperimentManager; if already running, it
        // is also added to the runtime.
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
        // Removed from both places, so a later launch() does not pass it on.
        processedListeners.remove(listener);
        if (runtime != null) runtime.removeExperimentsProcessedListener(listener);
    }

    /** Runs the named code-block test: the forced or enrolled variant's method, else baseline(). */
    public static void runTest(String testName, ApptimizeTest test) {
        // The error comes back as a value and is rethrown here, on the caller's thread.
        RuntimeException thrown = new ExceptionSupplier(test, testName, options).get();
        if (thrown != null) throw thrown;
    }

    /** Forces the named code-block test to run the variant method of this name. */
    public static void setVariation(String testName, String variationMethodName) {
        new SetVariationCall(testName, variationMethodName).run();
    }

    /** The value of a string variable: the enrolled variant's, else the default. */
    public static String getStringVariable(String name, String defaultValue) {
        return new StringVariableSupplier(defaultValue, name, options).get();
    }

    /** The value of a double variable: the enrolled variant's, else the default. */
    public static double getDoubleVariable(String name, double defaultValue) {
        return new DoubleVariableSupplier(defaultValue, name, options).get();
    }

    /** Sets a declared variable's default value. */
    public static <T> void setVariable(ApptimizeVar<T> variable, T value) {
        new SetVariableTask(variable, value).run();
    }

    /** Tracks an event by name, with its style and attributes (ApptimizeCore3.trackEvent). */
    public static void trackEvent(String name, EventStyle style, Map<String, Object> attributes) {
        ApptimizeCore3 current = runtime;
        // Before launch or after disable() the event is dropped; a null attribute map is sent as
        // empty.
        if (current != null) current.trackEvent(name, style, attributes == null ? Collections.<String, Object>emptyMap() : attributes);
    }

    /** Counts a plain event of this name once (ApptimizeCore3.clearVariable). */
    public static void track(String name) {
        // As with trackEvent, nothing happens while the runtime is null.
        ApptimizeCore3 current = runtime;
        if (current != null) current.clearVariable(name);
    }

    /** Records a value under the name, replacing its value (ApptimizeCore3.recordDouble). */
    public static void recordValue(String name, double value) {
        ApptimizeCore3 current = runtime;
        if (current != null) current.recordDouble(name, value);
    }

    /** Adds a value to the name's value (ApptimizeCore3.setDouble). */
    public static void addToValue(String name, double value) {
        ApptimizeCore3 current = runtime;
        if (current != null) current.setDouble(name, value);
    }

    /** Sends the pending events and values now, on the library's serial executor. */
    public static void sendResultsNow() {
        new SubmitTask().run();
    }

    /** Sets the customer user id: every test is unenrolled and enrollment re-evaluated for the new user. */
    public static void setCustomerUserId(String customerUserId) {
        new SetCustomerUserTask(customerUserId).run();
    }

    /** The customer user id set last (null if none). */
    public static String getCustomerUserId() {
        return new GetValueCall().get();
    }

    /** The anonymous id the library made for this install. */
    public static String getDeviceId() {
        return new GetStringCall().get();
    }

    /** The app key the library was started with. */
    public static String getAppKey() {
        return new StringSupplier().get();
    }

    /** The tests the user is enrolled in, by test name. */
    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        AtomicReference<Map<String, ApptimizeTestInfo>> infos = new AtomicReference<>();
        // Without a provider nothing is queued and the result is null, not an empty map.
        if (valueProvider != null) TaskRunner.runAndWait(new ReadReturnValueTask(infos));
        return infos.get();
    }

    public static void setUserAttribute(String name, String value) {
        setUserAttributeValue(name, value);
    }

    public static void setUserAttribute(String name, int value) {
        setUserAttributeValue(name, value);
    }

    public static void setUserAttribute(String name, double value) {
        setUserAttributeValue(name, value);
    }

    public static void setUserAttribute(String name, boolean value) {
        setUserAttributeValue(name, value);
    }

    public static void removeUserAttribute(String name) {
        setUserAttributeValue(name, null);
    }

    private static void setUserAttributeValue(String name, Object value) {
        onRuntime(r -> r.applyUpdate(AttributeType.CUSTOM, name, value));
    }

    /** Sets several custom attributes at once; a null value removes one. */
    public static void setUserAttributes(Map<String, Object> attributes) {
        // Copied on the caller's thread, so later changes by the caller do not reach the queued
        // update; a null map throws NullPointerException here.
        Map<String, Object> copy = new HashMap<>(attributes);
        onRuntime(r -> r.applyBulkUpdate(copy));
    }

    public static void removeAllUserAttributes() {
        onRuntime(r -> {
            Map<String, Object> cleared = new HashMap<>();
            // Every current custom name maps to null, the value removeUserAttribute also passes.
            for (String name : r.getAttributes(AttributeType.CUSTOM).keySet()) cleared.put(name, null);
            r.applyUpdates(AttributeType.CUSTOM, cleared);
        });
    }

    /** Reads the custom attributes again from storage (another process may have written them) and re-evaluates. */
    public static void reloadUserAttributes() {
        onRuntime(r -> r.applyChanges(AttributeType.CUSTOM));
    }

    private static void onRuntime(Consumer<ApptimizeCore3> command) {
        // Queued on the serial executor; runtime is read when the command runs, so a disable() in
        // between makes it a no-op.
        ApptimizeCore.execute(() -> {
            ApptimizeCore3 current = runtime;
            if (current != null) command.accept(current);
        });
    }

    /** The custom attributes, after the commands queued before this call. */
    public static Map<String, Object> getUserAttributes() {
        AtomicReference<Map<String, Object>> attributes = new AtomicReference<>(Collections.<String, Object>emptyMap());
        // Blocks the caller until the task has run; before launch the result stays an empty map.
        TaskRunner.runAndWait(() -> {
            ApptimizeCore3 current = runtime;
            if (current != null) attributes.set(current.getAttributes(AttributeType.CUSTOM));
        });
        return attributes.get();
    }

    public static String getUserAttributeString(String name) {
        Object value = getUserAttributes().get(name);
        return value instanceof String ? (String) value : null;
    }

    public static Integer getUserAttributeInteger(String name) {
        Object value = getUserAttributes().get(name);
        // Any number is accepted, so a stored 2.9 reads as 2.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    public static Double getUserAttributeDouble(String name) {
        Object value = getUserAttributes().get(name);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public static Boolean getUserAttributeBoolean(String name) {
        Object value = getUserAttributes().get(name);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    /** The app's activity callbacks, registered once on the Application; ScreenTracker uses the same manager. */
    static synchronized LifecycleManager lifecycle() {
        // Created at most once, until setup() changes the application context.
        if (lifecycleManager == null) {
            AtomicReference<LifecycleManager> ref = new AtomicReference<>();
            new ManagerInitTask(appContext, appContext, ref).run();
            lifecycleManager = ref.get();
        }
        return lifecycleManager;
    }

    /** Every test (variant) of the config in force, by its id: the ids forceVariant takes. */
    public static Map<Long, Map<String, Object>> getTestHistory() {
        return new ExperimentMapSupplier(options).get();
    }

    /** QA: enrolls the user in the variant with this id, and in no other variant; kept across starts. */
    public static void forceVariant(long variantId) {
        new TrackVariantTask(variantId).run();
    }

    /** QA: clears the forced variants; enrollment goes back to the targeting and the buckets. */
    public static void clearAllForcedVariants() {
        new ResetCall().run();
    }

    /** Stops the runtime: after it, tracking and tests are refused. */
    public static synchronized void disable() {
        ApptimizeCore3 current = runtime;
        // Cleared first, so new calls find no runtime while the rest shuts down.
        runtime = null;
        valueProvider = null;
        if (current != null) {
            current.getStore().shutdown();
            current.getChangeNotifier().shutdownHandler();
        }
        if (watchdog != null) watchdog.interrupt();
        if (metadataClient != null) metadataClient.poller.stop();
        // An UNLOCK message goes out through the current sync side before it is dropped.
        if (sync != null) sync.sendMessage(Message.obtain(null, IncomingHandler.UNLOCK));
        sync = null;
        watchdog = null;
        metadataClient = null;
    }

    static void warn(String message) {
        Logger.warn(TAG, message);
    }

    static void logLaunchTrackingEnabled() {
        Logger.info(TAG, "launch tracking enabled for this device");
    }
}
