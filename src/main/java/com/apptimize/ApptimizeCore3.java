/*
 * Holds one SDK instance's dependencies and routes calls to them. Test runs, variable reads, event
 * and metric tracking, attribute updates and listener registration go mostly to the
 * ExperimentManager store, and each attribute change is followed by sendKeys on the MessageHandler
 * when one is present. Static helpers check a Properties object: validateProperties rejects keys
 * outside ALLOWED_PROPERTIES and trims values, and the getters turn property values into
 * environment, endpoint, log level, intervals and flags. Test runs find a TestDescriptor, resolve
 * a no-argument method by reflection, enroll, then invoke it, falling back to baseline() when no
 * usable method exists.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeCore3 {
    /**
     * Built once during class initialization and read only by fixed index across the class, so
     * inserting or reordering entries shifts every log message and property key that refers to a
     * position.
     */
    private static final String[] STRINGS = {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };
    private static final String LOGTAG = ApptimizeCore3.class.getSimpleName();
    /**
     * Not final, so any code can reassign this public value after the class loads.
     */
    public static String DEFAULT_USER_ID = decodeString(prepareChars(""));
    /**
     * Key whitelist for validateProperties; the unmodifiable wrapper keeps the set fixed after
     * class load, and equal decoded entries would collapse into one element.
     */
    static final Set<String> ALLOWED_PROPERTIES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")))));
    private final String m_apiKey;
    private final ApptimizeOptions m_apptimizeOptions;
    private final Context m_context;
    /**
     * Set at construction and only exposed through isEnabled; no method here branches on it.
     */
    private final boolean m_enabled;
    private final MessageHandler m_messageHandler;
    private final Properties m_properties;
    /**
     * Supplies the channel registry for getConfiguration and the event tracker that
     * getVariableValue uses to count TYPE_MISMATCH events.
     */
    private final ClientContext m_sdkState;
    private final ExperimentManager m_store;
    /**
     * Both providers are fixed at construction and warmed in this order by initialize.
     */
    private final StorageProvider m_storageProvider;
    private final StorageProvider m_storageProvider2;

    public ApptimizeCore3(ExperimentManager store, MessageHandler messageHandler, ClientContext sdkState, Context context, String apiKey, StorageProvider storageProvider1, StorageProvider storageProvider2, ApptimizeOptions apptimizeOptions, Properties properties, boolean enabled) {
        this.m_store = store;
        this.m_messageHandler = messageHandler;
        this.m_sdkState = sdkState;
        this.m_context = context;
        this.m_apiKey = apiKey;
        this.m_storageProvider = storageProvider1;
        this.m_storageProvider2 = storageProvider2;
        this.m_apptimizeOptions = apptimizeOptions;
        this.m_properties = properties;
        this.m_enabled = enabled;
    }

    /**
     * Does not throw test failures; it returns a RuntimeException raised by the test method or by
     * the lookup around it, or null on success or after a baseline fallback, so runTestByName and
     * runNamedTest can decide whether to rethrow.
     */
    public static RuntimeException runTestMethod(ApptimizeTest testObject, TestDescriptor testDescriptor, String testName, ExperimentManager testEnrollment) {
        // Default method name used when no descriptor is given; in that case enrollment is skipped
        // too.
        String testMethodName = STRINGS[39];
        try {
            if (testDescriptor != null) {
                testMethodName = testDescriptor.getMethodName();
            }
            Method testMethod;
            try {
                // getMethod only finds public methods taking no arguments, inherited ones
                // included, so a test method with parameters is treated as missing.
                testMethod = testObject.getClass().getMethod(testMethodName);
            } catch (NoSuchMethodException nsme) {
                testMethod = null;
                String baselineName = null;
                String reportedName = testMethodName;
                // Second attempt under a rewritten name. In the first branch the warning below
                // still reports the original name, while in the second branch it reports the
                // rewritten one.
                if (testMethodName.contains(STRINGS[62])) {
                    baselineName = testMethodName.replace(STRINGS[40], STRINGS[49]);
                } else if (testMethodName.contains(STRINGS[58])) {
                    baselineName = testMethodName.replace(STRINGS[44], STRINGS[37]);
                    reportedName = baselineName;
                }
                if (baselineName != null) {
                    try {
                        testMethod = testObject.getClass().getMethod(baselineName);
                        testMethodName = baselineName;
                    } catch (NoSuchMethodException e) {
                        testMethod = null;
                    }
                }
                // Neither name resolved, so baseline() runs instead; a RuntimeException from
                // baseline() reaches the outer catch and is returned.
                if (testMethod == null) {
                    Logger.warn(LOGTAG, STRINGS[35] + reportedName + STRINGS[36] + testName + STRINGS[61]);
                    testMethodName = STRINGS[56];
                    testObject.baseline();
                    return null;
                }
            }
            if (testDescriptor != null) {
                Logger.verbose(LOGTAG, STRINGS[51] + testName + STRINGS[59] + testMethodName + STRINGS[50]);
            }
            // Any declared exception type that is not a RuntimeException subclass disqualifies the
            // method before enrollment. A method declaring throws IOException, or an Error type,
            // runs baseline() instead, while one declaring throws IllegalStateException is
            // accepted.
            Class<?>[] exceptionTypes = testMethod.getExceptionTypes();
            int length = exceptionTypes.length;
            int i = 0;
            while (i < length) {
                if (!RuntimeException.class.isAssignableFrom(exceptionTypes[i])) {
                    Logger.warn(LOGTAG, STRINGS[55] + testMethodName + STRINGS[32] + testName + STRINGS[42]);
                    testMethodName = STRINGS[54];
                    testObject.baseline();
                    return null;
                }
                i++;
            }
            // Enrollment happens after the method passes every check but before it runs, so a test
            // method that later throws has still been enrolled.
            if (testDescriptor != null && testEnrollment != null) {
                testEnrollment.enroll(Formatter.join(STRINGS[46], null, testName));
            }
            try {
                testMethod.invoke(testObject);
                return null;
            } catch (IllegalAccessException ex) {
                Logger.logFailure(LOGTAG, STRINGS[38] + testMethodName + STRINGS[47] + testName + STRINGS[52], ex);
                testMethodName = STRINGS[63];
                testObject.baseline();
                return null;
            } catch (InvocationTargetException ex2) {
                // Only a runtime cause is handed back for the caller to rethrow; any other cause,
                // such as an Error, is logged and dropped with a null result.
                if (ex2.getCause() instanceof RuntimeException) {
                    Logger.logFailure(LOGTAG, STRINGS[48] + testMethodName + STRINGS[41] + testName + STRINGS[43], ex2);
                    return (RuntimeException) ex2.getCause();
                }
                Logger.logFailure(LOGTAG, STRINGS[60] + testMethodName + STRINGS[45] + testName + STRINGS[34], ex2);
                return null;
            }
        } catch (RuntimeException t) {
            String message = STRINGS[53] + testMethodName + STRINGS[57] + testName + STRINGS[33];
            Logger.logFailure(LOGTAG, message, t);
            return t;
        }
    }

    /**
     * A missing variable, or one that is not a TestDescriptor, leaves the descriptor null, so
     * runTestMethod uses the default method name and skips enrollment.
     */
    public RuntimeException runTestByName(String testName, ApptimizeTest testObject) {
        TestDescriptor testDescriptor = null;
        try {
            String testId = Formatter.join(STRINGS[24], null, testName);
            Variable testVariable = this.m_store.getVariable(testId);
            if (testVariable == null) {
                Logger.debug(LOGTAG, STRINGS[26] + testName + STRINGS[22]);
            } else if (!(testVariable instanceof TestDescriptor)) {
                Logger.verbose(LOGTAG, STRINGS[25] + testName + STRINGS[21]);
            } else {
                testDescriptor = (TestDescriptor) testVariable;
            }
        } catch (Exception e) {
            Logger.error(LOGTAG, STRINGS[23], e);
            try {
                testObject.baseline();
                return null;
            } catch (RuntimeException e2) {
                return e2;
            }
        }
        return runTestMethod(testObject, testDescriptor, testName, this.m_store);
    }

    public ExperimentManager getStore() {
        return this.m_store;
    }

    public MessageHandler getChangeNotifier() {
        return this.m_messageHandler;
    }

    /**
     * Read through ClientContext on every call rather than cached here.
     */
    public ChannelRegistry getConfiguration() {
        return this.m_sdkState.getChannelRegistry();
    }

    ClientContext getClientContext() {
        return this.m_sdkState;
    }

    public void clearVariable(String name) {
        this.m_store.trackEvent(name);
    }

    /**
     * recordDouble and setDouble take the same arguments but go to different store methods,
     * trackNumber and trackMetric.
     */
    public void recordDouble(String name, double value) {
        this.m_store.trackNumber(name, value);
    }

    public void setDouble(String name, double value) {
        this.m_store.trackMetric(name, value);
    }

    public void trackEvent(String name, EventStyle category, Map<String, Object> attributes) {
        // Copies into a fresh HashMap so the store never holds the caller's map; a null attributes
        // map throws NullPointerException from the HashMap constructor.
        HashMap<String, Object> safeAttributes = new HashMap<>(attributes);
        this.m_store.trackEventWithParams(name, category, safeAttributes);
    }

    /**
     * Returns the caller's default unless the stored variable passes every check: it must exist,
     * its type name must match, and when the var has a type parameter the stored variable must be
     * a TypedVariable with the same parameter name. Each mismatch after the first also counts a
     * TYPE_MISMATCH event. Enrollment happens only after all checks pass, so failed reads never
     * enroll.
     */
    public <T> T getVariableValue(ApptimizeVar<T> var) {
        Object value;
        T defaultValue = (T) VariableAccessor.getDefaultValue(var);
        String privateName = VariableAccessor.getPrivateName(var);
        Variable namedVar = this.m_store.getVariable(privateName);
        if (namedVar == null) {
            Logger.debug(LOGTAG, STRINGS[17] + Formatter.describe(privateName) + STRINGS[15]);
            return defaultValue;
        } else if (!namedVar.getTypeName().equals(VariableAccessor.getTypeName(var))) {
            Logger.warn(LOGTAG, STRINGS[9] + Formatter.describe(privateName) + STRINGS[14] + namedVar.getTypeName() + STRINGS[16]);
            this.m_sdkState.getEventTracker().track(EventType2.TYPE_MISMATCH);
            return defaultValue;
        } else {
            String desiredTypeName = VariableAccessor.getTypeParameterName(var);
            // A null type parameter name means the var is not parameterized and this check is
            // skipped.
            if (desiredTypeName != null) {
                if (!(namedVar instanceof TypedVariable)) {
                    Logger.warn(LOGTAG, STRINGS[12] + Formatter.describe(privateName) + STRINGS[11]);
                    this.m_sdkState.getEventTracker().track(EventType2.TYPE_MISMATCH);
                    return defaultValue;
                }
                String namedVarTypeName = ((TypedVariable) namedVar).getTypeParameterName();
                if (!desiredTypeName.equals(namedVarTypeName)) {
                    Logger.warn(LOGTAG, STRINGS[8] + Formatter.describe(privateName) + STRINGS[7] + namedVarTypeName + STRINGS[18]);
                    this.m_sdkState.getEventTracker().track(EventType2.TYPE_MISMATCH);
                    return defaultValue;
                }
            }
            this.m_store.enroll(privateName);
            // The variable stays enrolled, but its stored value is ignored and the caller's
            // default is returned.
            if (namedVar.usesDefaultValue()) {
                value = defaultValue;
            } else {
                value = namedVar.getValue();
            }
            Logger.verbose(LOGTAG, STRINGS[13] + Formatter.describe(privateName) + STRINGS[10] + value + "");
            // Unchecked cast: if the stored value does not have type T, a ClassCastException
            // appears where the caller uses the result, not here.
            return (T) value;
        }
    }

    /**
     * The four apply methods share one order: the store is updated first, then the handler is
     * told, and a null handler just skips notification.
     */
    public void applyBulkUpdate(final Map<String, Object> newAttributes) {
        this.m_store.setUserAttributes(newAttributes);
        MessageHandler handler = getChangeNotifier();
        if (handler != null) {
            handler.sendKeys();
        }
    }

    public void applyUpdate(final AttributeType element, final String name, final Object value) {
        this.m_store.setAttribute(element, name, value);
        MessageHandler handler = getChangeNotifier();
        if (handler != null) {
            handler.sendKeys();
        }
    }

    public void applyUpdates(final AttributeType element, final Map<String, Object> newAttributes) {
        this.m_store.setAttributes(element, newAttributes);
        MessageHandler handler = getChangeNotifier();
        if (handler != null) {
            handler.sendKeys();
        }
    }

    /**
     * Changes no values directly; it asks the store to refresh one attribute type before
     * notifying.
     */
    public void applyChanges(final AttributeType element) {
        this.m_store.refreshAttribute(element);
        MessageHandler handler = getChangeNotifier();
        if (handler != null) {
            handler.sendKeys();
        }
    }

    public Map<String, Object> getAttributes(final AttributeType element) {
        return this.m_store.getAttributesOf(element);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return this.m_store.getTestInfos();
    }

    public Map<Long, Map<String, Object>> getTestHistory() {
        return this.m_store.getTestDetails();
    }

    /**
     * A null id is allowed and logged with a placeholder; the value goes to DeviceUtils storage
     * first, then to the store.
     */
    public void setUserId(String sessionId) {
        TraceLogger.logMessage(STRINGS[19] + (sessionId == null ? STRINGS[20] : sessionId));
        DeviceUtils.setStoredValue(this.m_context, sessionId);
        this.m_store.setUserId(sessionId);
    }

    public String getSessionId() {
        return this.m_store.getUserId();
    }

    public String getDeviceId() {
        return this.m_store.getCustomerUserId();
    }

    /**
     * The three run and enrollment listeners go through the store's setter methods, while
     * experiments-processed listeners use add and remove pairs.
     */
    public void addExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        this.m_store.setExperimentRunListener(listener);
    }

    public void addTestRunListener(Apptimize.OnTestRunListener listener) {
        this.m_store.setTestRunListener(listener);
    }

    public void addEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.m_store.setEnrollmentListener(listener);
    }

    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.m_store.addExperimentsProcessedListener(listener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.m_store.removeExperimentsProcessedListener(listener);
    }

    /**
     * Edits the given Properties in place. propertyNames includes default entries, getProperty
     * gives null for non-string values, and any such value or non-whitelisted key throws
     * ConfigurationException naming the key. Keys handled before the failing one are already
     * trimmed; a value of "  5000 " becomes "5000".
     */
    public static void validateProperties(Properties properties) {
        Enumeration<?> names = properties.propertyNames();
        while (names.hasMoreElements()) {
            String key = (String) names.nextElement();
            String val = properties.getProperty(key);
            if (val == null || !ALLOWED_PROPERTIES.contains(key)) {
                throw new ConfigurationException(STRINGS[6] + key);
            }
            properties.setProperty(key, val.trim());
        }
    }

    /**
     * Each table has exactly two entries unless both keys decode equal; lookupMapped uses them to
     * translate raw property values.
     */
    static final Map<String, String> environmentLookup = mapOf(decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")));
    static final Map<String, String> endpointLookup = mapOf(decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")));
    static final Map<String, String> logLevelLookup = mapOf(decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")));

    /**
     * containsKey checks only the table's own entries while getProperty also reads defaults, so a
     * key present only in defaults counts as absent and yields null. A present value not in the
     * lookup throws ConfigurationException naming the key and value.
     */
    private static String lookupMapped(Properties properties, String key, Map<String, String> lookup) {
        if (!properties.containsKey(key)) {
            return null;
        }
        String value = properties.getProperty(key);
        if (!lookup.containsKey(value)) {
            throw new ConfigurationException(STRINGS[2] + key + STRINGS[1] + value);
        }
        return lookup.get(value);
    }

    /**
     * If key1 equals key2, the second put replaces the first and the map holds one entry.
     */
    private static <T> Map<T, T> mapOf(T key1, T value1, T key2, T value2) {
        Map<T, T> map = new HashMap<>();
        map.put(key1, value1);
        map.put(key2, value2);
        return Collections.unmodifiableMap(map);
    }

    public static String getEnvironmentName(Properties properties) {
        // When the key at STRINGS[31] is present, the raw value under STRINGS[29] is returned
        // without mapping; otherwise the value under STRINGS[30] is translated through
        // environmentLookup.
        return properties.containsKey(STRINGS[31]) ? properties.getProperty(STRINGS[29]) : lookupMapped(properties, STRINGS[30], environmentLookup);
    }

    public static String getEndpoint(Properties properties) {
        // Same pattern: a direct key short-circuits the lookup, otherwise the mapped key is
        // checked against endpointLookup, which may throw ConfigurationException.
        return properties.containsKey(STRINGS[73]) ? properties.getProperty(STRINGS[72]) : lookupMapped(properties, STRINGS[71], endpointLookup);
    }

    public static String getLogLevel(Properties properties) {
        // Same pattern as above, using logLevelLookup for the mapped form.
        return properties.containsKey(STRINGS[64]) ? properties.getProperty(STRINGS[65]) : lookupMapped(properties, STRINGS[66], logLevelLookup);
    }

    /**
     * Returns null unless an endpoint resolves and the interval property is set. Values under 3000
     * are raised to 3000 with an info log, so "500" gives 3000 and "10000" gives 10000. A
     * non-numeric value such as "5s" throws ConfigurationException, and getEndpoint itself may
     * throw.
     */
    public static Long getPollIntervalMs(Properties properties) {
        Long pollInterval;
        if (getEndpoint(properties) == null) {
            return null;
        }
        String pollIntervalString = properties.getProperty(STRINGS[68]);
        if (pollIntervalString == null) {
            return null;
        }
        try {
            pollInterval = Long.parseLong(pollIntervalString);
            if (pollInterval == null) {
                return null;
            }
            if (pollInterval < 3000L) {
                pollInterval = 3000L;
                Logger.info(LOGTAG, STRINGS[67]);
            }
            return pollInterval;
        } catch (NumberFormatException e) {
            throw new ConfigurationException(STRINGS[69]);
        }
    }

    /**
     * Same rules as getPollIntervalMs under a different key: endpoint required, floor of 3000,
     * ConfigurationException on non-numeric text.
     */
    public static Long getSyncIntervalMs(Properties properties) {
        Long syncInterval;
        if (getEndpoint(properties) == null) {
            return null;
        }
        String syncIntervalString = properties.getProperty(STRINGS[4]);
        if (syncIntervalString == null) {
            return null;
        }
        try {
            syncInterval = Long.parseLong(syncIntervalString);
            if (syncInterval == null) {
                return null;
            }
            if (syncInterval < 3000L) {
                syncInterval = 3000L;
                Logger.info(LOGTAG, STRINGS[3]);
            }
            return syncInterval;
        } catch (NumberFormatException e) {
            throw new ConfigurationException(STRINGS[5]);
        }
    }

    /**
     * Three results: null when the key is absent, true only for "true" in any case, and false for
     * any other text such as "yes".
     */
    public static Boolean getOptionalBoolean(Properties properties) {
        String val = properties.getProperty(STRINGS[70]);
        if (val != null) {
            return Boolean.valueOf(val);
        }
        return null;
    }

    public static String getAppName(Properties properties) {
        return properties.getProperty(STRINGS[28]);
    }

    /**
     * Absent key gives false; otherwise only "true", ignoring case, enables logging. isTestMode
     * below follows the same rule.
     */
    public static boolean isLoggingEnabled(Properties properties) {
        String loggingEnabledValue = properties.getProperty(STRINGS[27]);
        if (loggingEnabledValue != null) {
            return Boolean.valueOf(loggingEnabledValue).booleanValue();
        }
        return false;
    }

    public static boolean isTestMode(Properties properties) {
        String testModeValue = properties.getProperty(STRINGS[0]);
        if (testModeValue != null) {
            return Boolean.valueOf(testModeValue).booleanValue();
        }
        return false;
    }

    public void initialize() {
        initializeComponents(this.m_storageProvider, this.m_storageProvider2, this.m_context, this.m_sdkState);
    }

    /**
     * Runs in a fixed order: warm both databases, call clearAll on the shared PreferenceStore for
     * this context, remove stale cache files, then install an image loader built from the context.
     * An exception at any step stops the later ones.
     */
    public static void initializeComponents(StorageProvider storageProvider1, StorageProvider storageProvider2, Context context, ClientContext sdkState) {
        warmUpExecutors(storageProvider1, storageProvider2);
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        preferenceStore.clearAll(context);
        ApptimizeCache.cleanupStaleFiles(context, sdkState);
        IdentityProvider.install(ApptimizeImageLoader.create(context));
    }

    public static void warmUpExecutors(StorageProvider storageProvider1, StorageProvider storageProvider2) {
        // allowThreadDiskWrites relaxes the current thread's policy and returns the old one, which
        // finally restores even if warmUp throws; if the first provider fails, the second is never
        // warmed.
        StrictMode.ThreadPolicy orig = StrictMode.allowThreadDiskWrites();
        try {
            storageProvider1.getDatabase().warmUp();
            storageProvider2.getDatabase().warmUp();
        } finally {
            StrictMode.setThreadPolicy(orig);
        }
    }

    public Context getContext() {
        return this.m_context;
    }

    public String getApiKey() {
        return this.m_apiKey;
    }

    public ApptimizeOptions getOptions() {
        return this.m_apptimizeOptions;
    }

    public Properties getProperties() {
        return this.m_properties;
    }

    public boolean isEnabled() {
        return this.m_enabled;
    }

    /**
     * Builds a descriptor from the name and variant, so unlike a null descriptor this run enrolls
     * and takes its method name from the descriptor.
     */
    public RuntimeException runNamedTest(ApptimizeTest testObject, String testName, String variantName) {
        return runTestMethod(testObject, new TestDescriptor(testName, variantName, false, null, null), testName, this.m_store);
    }

    // Single-character strings get an extra XOR on their only character before decoding.
    private static char[] prepareChars(String s) {
        // Input of any other length, including empty input, is returned unchanged, and the loop
        // body runs only once.
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x79;
        return chars;
    }

    // Reverses the repeating five-value XOR applied to the embedded strings.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        int i = 0;
        if (length > 0) do {
            int key;
            // The key depends only on position modulo 5: index 0 uses 59, index 5 uses 59 again,
            // and index 6 uses 105.
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        // Interning returns one shared instance for equal decoded strings, so entries that decode
        // equal are the same object.
        return new String(chars).intern();
    }
}
