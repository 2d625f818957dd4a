/*
 * Static helpers that report on the device, the app package and the current process. They cover
 * cached first-run, version-change, debug-signing and CPU ABI flags, process and activity lookups
 * through PackageManager, ActivityManager and reflection, and small builders for device names and
 * device-info JSON. The static initializer first fills a 48-entry string table by XOR-ing each
 * entry with a five-position key. Most preference keys, log messages and comparison values are
 * then read from that table by fixed index, so its order must not change. The lazily filled caches
 * are shared by every caller, and only isDebugSigned is synchronized. Work for the main thread
 * goes to a Handler on the main looper, or to a thread pool when no main looper exists.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; all state lives in the static caches and the string table below.
 */
public class DeviceUtils {
    public static final String logTag = DeviceUtils.class.getSimpleName();
    /**
     * Bound to the main looper, or left null when Looper.getMainLooper() returned null during
     * class setup; runOnMainThread checks for null and uses the thread pool instead.
     */
    private static final Handler mainHandler;
    /**
     * Null means not yet computed; checkVersion fills both this and versionChanged together, so
     * whichever getter runs first computes both.
     */
    private static Boolean firstRun = null;
    private static Boolean versionChanged = null;
    /**
     * Built from table entries 46, 47 and 45; checkDebugSignature treats a certificate as matching
     * only when its subject tokens contain all of them.
     */
    private static final Set<String> certSubjectTokens;
    /**
     * Filled once by the static initializer and never replaced; callers read it by fixed index, so
     * reordering entries silently changes keys and comparisons.
     */
    private static final String[] stringTable;
    static {
        try {
            // One slot per stage 0 through 47.
            String[] strings = new String[48];
            int initCounter = 0;
            String decodingPrefix = "";
            // Starting at -1 sends the first pass to the default branch, which fills slot 0 and
            // moves to stage 0. Stage 0 then writes slot 0 again, so the loop makes 49 passes to
            // fill 48 slots.
            int nextStageNumber = -1;
            // stage decoding block
            decode:
            for (; ; ) {
                int stageNumber = nextStageNumber;
                String string = decodingPrefix;
                char[] prevStringCharArr = string.toCharArray();
                int nextStringLen = prevStringCharArr.length;
                int decodingIndex = 0;
                // This guard skips zero-length entries; without it the inner loop would touch
                // index 0 of an empty array before testing the length.
                while (nextStringLen > 0) {
                    while (true) {
                        // Each char is XOR-ed with the key at its position modulo 5, so chars 0
                        // and 5 share key position 0 and char 4 uses the last key.
                        prevStringCharArr[decodingIndex] = (char) (prevStringCharArr[decodingIndex] ^ decodingKey(decodingIndex % 5));
                        ++decodingIndex;
                        if ((nextStringLen) > decodingIndex) continue;
                        break;
                    }
                    break;
                }
                // Interning makes equal decoded entries share one String instance.
                String nextString = new String(prevStringCharArr).intern();
                // Each stage stores into the slot named by initCounter, then advances the counter
                // and the stage by one; stage 47 fills the last slot and leaves the labelled loop.
                switch (stageNumber) {
                    case 0: strings[initCounter] = nextString; initCounter = 1; decodingPrefix = ""; nextStageNumber = 1; break;
                    case 1: strings[initCounter] = nextString; initCounter = 2; decodingPrefix = ""; nextStageNumber = 2; break;
                    case 2: strings[initCounter] = nextString; initCounter = 3; decodingPrefix = ""; nextStageNumber = 3; break;
                    case 3: strings[initCounter] = nextString; initCounter = 4; decodingPrefix = ""; nextStageNumber = 4; break;
                    case 4: strings[initCounter] = nextString; initCounter = 5; decodingPrefix = ""; nextStageNumber = 5; break;
                    case 5: strings[initCounter] = nextString; initCounter = 6; decodingPrefix = ""; nextStageNumber = 6; break;
                    case 6: strings[initCounter] = nextString; initCounter = 7; decodingPrefix = ""; nextStageNumber = 7; break;
                    case 7: strings[initCounter] = nextString; initCounter = 8; decodingPrefix = ""; nextStageNumber = 8; break;
                    case 8: strings[initCounter] = nextString; initCounter = 9; decodingPrefix = ""; nextStageNumber = 9; break;
                    case 9: strings[initCounter] = nextString; initCounter = 10; decodingPrefix = ""; nextStageNumber = 10; break;
                    case 10: strings[initCounter] = nextString; initCounter = 11; decodingPrefix = ""; nextStageNumber = 11; break;
                    case 11: strings[initCounter] = nextString; initCounter = 12; decodingPrefix = ""; nextStageNumber = 12; break;
                    case 12: strings[initCounter] = nextString; initCounter = 13; decodingPrefix = ""; nextStageNumber = 13; break;
                    case 13: strings[initCounter] = nextString; initCounter = 14; decodingPrefix = ""; nextStageNumber = 14; break;
                    case 14: strings[initCounter] = nextString; initCounter = 15; decodingPrefix = ""; nextStageNumber = 15; break;
                    case 15: strings[initCounter] = nextString; initCounter = 16; decodingPrefix = ""; nextStageNumber = 16; break;
                    case 16: strings[initCounter] = nextString; initCounter = 17; decodingPrefix = ""; nextStageNumber = 17; break;
                    case 17: strings[initCounter] = nextString; initCounter = 18; decodingPrefix = ""; nextStageNumber = 18; break;
                    case 18: strings[initCounter] = nextString; initCounter = 19; decodingPrefix = ""; nextStageNumber = 19; break;
                    case 19: strings[initCounter] = nextString; initCounter = 20; decodingPrefix = ""; nextStageNumber = 20; break;
                    case 20: strings[initCounter] = nextString; initCounter = 21; decodingPrefix = ""; nextStageNumber = 21; break;
                    case 21: strings[initCounter] = nextString; initCounter = 22; decodingPrefix = ""; nextStageNumber = 22; break;
                    case 22: strings[initCounter] = nextString; initCounter = 23; decodingPrefix = ""; nextStageNumber = 23; break;
                    case 23: strings[initCounter] = nextString; initCounter = 24; decodingPrefix = ""; nextStageNumber = 24; break;
                    case 24: strings[initCounter] = nextString; initCounter = 25; decodingPrefix = ""; nextStageNumber = 25; break;
                    case 25: strings[initCounter] = nextString; initCounter = 26; decodingPrefix = ""; nextStageNumber = 26; break;
                    case 26: strings[initCounter] = nextString; initCounter = 27; decodingPrefix = ""; nextStageNumber = 27; break;
                    case 27: strings[initCounter] = nextString; initCounter = 28; decodingPrefix = ""; nextStageNumber = 28; break;
                    case 28: strings[initCounter] = nextString; initCounter = 29; decodingPrefix = ""; nextStageNumber = 29; break;
                    case 29: strings[initCounter] = nextString; initCounter = 30; decodingPrefix = ""; nextStageNumber = 30; break;
                    case 30: strings[initCounter] = nextString; initCounter = 31; decodingPrefix = ""; nextStageNumber = 31; break;
                    case 31: strings[initCounter] = nextString; initCounter = 32; decodingPrefix = ""; nextStageNumber = 32; break;
                    case 32: strings[initCounter] = nextString; initCounter = 33; decodingPrefix = ""; nextStageNumber = 33; break;
                    case 33: strings[initCounter] = nextString; initCounter = 34; decodingPrefix = ""; nextStageNumber = 34; break;
                    case 34: strings[initCounter] = nextString; initCounter = 35; decodingPrefix = ""; nextStageNumber = 35; break;
                    case 35: strings[initCounter] = nextString; initCounter = 36; decodingPrefix = ""; nextStageNumber = 36; break;
                    case 36: strings[initCounter] = nextString; initCounter = 37; decodingPrefix = ""; nextStageNumber = 37; break;
                    case 37: strings[initCounter] = nextString; initCounter = 38; decodingPrefix = ""; nextStageNumber = 38; break;
                    case 38: strings[initCounter] = nextString; initCounter = 39; decodingPrefix = ""; nextStageNumber = 39; break;
                    case 39: strings[initCounter] = nextString; initCounter = 40; decodingPrefix = ""; nextStageNumber = 40; break;
                    case 40: strings[initCounter] = nextString; initCounter = 41; decodingPrefix = ""; nextStageNumber = 41; break;
                    case 41: strings[initCounter] = nextString; initCounter = 42; decodingPrefix = ""; nextStageNumber = 42; break;
                    case 42: strings[initCounter] = nextString; initCounter = 43; decodingPrefix = ""; nextStageNumber = 43; break;
                    case 43: strings[initCounter] = nextString; initCounter = 44; decodingPrefix = ""; nextStageNumber = 44; break;
                    case 44: strings[initCounter] = nextString; initCounter = 45; decodingPrefix = ""; nextStageNumber = 45; break;
                    case 45: strings[initCounter] = nextString; initCounter = 46; decodingPrefix = ""; nextStageNumber = 46; break;
                    case 46: strings[initCounter] = nextString; initCounter = 47; decodingPrefix = ""; nextStageNumber = 47; break;
                    case 47: strings[initCounter] = nextString;
                        break decode;
                    // Reached only on the first pass, when the stage is still -1.
                    default: strings[initCounter] = nextString; initCounter = 0; decodingPrefix = ""; nextStageNumber = 0; break;
                }
            }
            // Published only after all 48 slots are filled, so later readers never see a partly
            // built table.
            stringTable = strings;
            // Init block
            try {
                firstRun = null;
                versionChanged = null;
                // Must come after the table is assigned, because the set is built from table
                // entries.
                certSubjectTokens = new HashSet<>(Arrays.asList(stringTable[46], stringTable[47], stringTable[45]));
                Handler mainHandler1 = null;
                if (Looper.getMainLooper() != null) {
                    mainHandler1 = new Handler(Looper.getMainLooper());
                }
                mainHandler = mainHandler1;
                // Both caches are reset here so their first use recomputes them through
                // isDebugSigned and getCpuAbi.
                debugSigned = null;
                cpuAbi = null;
            } catch (ClassCastException e) {
                throw e;
            }
        } catch (ClassCastException e) {
            throw e;
        }
    }
    private static String cpuAbi;

    // XOR key used by the string table decoding, cycled over five positions
    private static int decodingKey(int position) {
        // Positions 0 to 3 each have their own value, and any other position falls to the default;
        // the decoder only passes 0 to 4.
        switch (position) {
            case 0:
                return 108;
            case 1:
                return 108;
            case 2:
                return 62;
            case 3:
                return 91;
            default:
                return 84;
        }
    }

    /**
     * Reads the value under table key 6 from the application context's preferences. When none is
     * stored, it passes the same AtomicReference to removeKeys inside a StoredValueCallback.
     * Whatever the callback leaves in the holder is returned, which may still be null.
     */
    public static String getStoredKey(Context context, ClientContext clientContext) {
        context = context.getApplicationContext();
        final AtomicReference<String> storedKey = new AtomicReference<>(null);
        try {
            storedKey.set(PreferenceStore.getInstance().getString(context, stringTable[6], null));
            if (null == storedKey.get()) {
                PreferenceStore.getInstance().removeKeys(context, new StoredValueCallback(storedKey));
            }
        } catch (ClassCastException e) {
            throw e;
        }
        return storedKey.get();
    }

    /**
     * Runs checkVersion only on the first call. Later calls return the cached answer without
     * re-reading the package.
     */
    public static boolean isFirstRun(Context context, ClientContext clientContext) {
        try {
            if (firstRun == null) {
                checkVersion(context, clientContext);
            }
        } catch (ClassCastException e) {
            throw e;
        }
        // Cannot unbox null here: checkVersion sets both flags to false before any step that can
        // fail.
        return firstRun;
    }

    public static boolean hasVersionChanged(Context context, ClientContext clientContext) {
        try {
            if (versionChanged == null) {
                checkVersion(context, clientContext);
            }
        } catch (ClassCastException e) {
            throw e;
        }
        // Same lazy path as isFirstRun; a single checkVersion run answers both methods.
        return versionChanged;
    }

    /**
     * Sets both flags to false first, so a missing package leaves them false rather than null.
     * Null would make the callers' unboxing throw.
     */
    private static void checkVersion(Context context, ClientContext clientContext) {
        firstRun = false;
        versionChanged = false;
        PackageInfo packageInfo;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.severe(logTag, stringTable[42], e);
            return;
        }

        // Joins version name and code with a space, e.g. versionName "1.2" and versionCode 12 give
        // "1.2 12". A null versionName becomes the text "null".
        final String currentVersion = packageInfo.versionName + " " + packageInfo.versionCode;
        final String storedVersion = PreferenceStore.getInstance().getString(context, stringTable[43], null);
        // First run means nothing was stored at all; in that case versionChanged is also set true
        // on the next line.
        firstRun = (null == storedVersion);
        if (null == storedVersion || !currentVersion.equals(storedVersion)) {
            versionChanged = true;
            // Writes only when a change is seen, so an unchanged version costs no preference
            // write.
            PreferenceStore.getInstance().putString(context, stringTable[44], currentVersion);
        }
    }


    public static String getStoredValue(Context context) {
        // Returns null when nothing is stored under table key 2.
        return PreferenceStore.getInstance().getString(context, stringTable[2], null);
    }

    public static void setStoredValue(Context context, String key) {
            // Hands the given value to a KeyRemover via removeKeys; what is stored or removed is
            // decided there.
            PreferenceStore.getInstance().removeKeys(context, new KeyRemover(key));

    }

    /** The directory shared by the app's processes. */
    static java.io.File getSharedDirectory() {
        // Uses the JVM temp directory named by the java.io.tmpdir system property.
        return new java.io.File(System.getProperty("java.io.tmpdir"));
    }

    public static boolean isOnMainThread() {
        try {
            // A thread without a looper gets null from myLooper(), so this is false on it unless
            // the main looper is also null.
            return Looper.getMainLooper() == Looper.myLooper();
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static boolean isActivityFocused(Context context) {
        // Returns false when no activity can be found for the context.
        Activity activity = findActivity(context);
        try {
            return activity != null && activity.hasWindowFocus();
        } catch (ClassCastException e) {
            throw e;
        }
    }

    /**
     * Unwraps at most one ContextWrapper level before falling back to the reflective lookup;
     * returns null when every route fails.
     */
    public static Activity findActivity(Context context) {
        try {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) return (Activity) baseContext;
            }
            // Reflective lookup: returns the activity of the first record whose flag field is not set
            final Class<?> hostClass = Class.forName(stringTable[9]);
            // Passing null as the receiver calls a static no-argument method to obtain the host
            // instance.
            final Object hostInstance = hostClass.getMethod(stringTable[19]).invoke(null);
            final Field recordsField = hostClass.getDeclaredField(stringTable[10]);
            recordsField.setAccessible(true);

            final Object records = recordsField.get(hostInstance);
            // A null record map means no activity can be found, so the method gives up without
            // logging.
            if (records == null)
                return null;

            // The records are cast to a Map and walked in that map's own iteration order, which
            // decides which record counts as first.
            for (Object record : ((Map) records).values()) {
                Class recordClass = record.getClass();
                Field flagField = recordClass.getDeclaredField(stringTable[16]);
                flagField.setAccessible(true);
                if (!flagField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField(stringTable[11]);
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
                // When shortCircuit is set, only the first record is examined.
                if (Apptimize.shortCircuit) {
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            Logger.warn(logTag, stringTable[15], e);
        } catch (IllegalAccessException e) {
            Logger.warn(logTag, stringTable[18], e);
        } catch (InvocationTargetException e) {
            Logger.warn(logTag, stringTable[12], e);
        } catch (NoSuchFieldException e) {
            Logger.warn(logTag, stringTable[14], e);
        } catch (NoSuchMethodException e) {
            Logger.warn(logTag, stringTable[13], e);
        } catch (ClassCastException e) {
            Logger.warn(logTag, stringTable[17], e);
        }
        return null;
    }

    /**
     * Null until the first isDebugSigned call; after that it holds the cached result for the life
     * of the process.
     */
    private static Boolean debugSigned = null;

    /**
     * Synchronized so concurrent first calls compute and store the result once.
     */
    public static synchronized boolean isDebugSigned(Context context, ClientContext clientContext) {
        try {
            if (debugSigned == null) {
                debugSigned = checkDebugSignature(context, clientContext);
            }
        } catch (ClassCastException e) {
            throw e;
        }
        return debugSigned;
    }

    /**
     * Returns true at once for a debuggable app. Otherwise it parses each signing certificate and
     * returns true when one subject matches certSubjectTokens. Lookup or factory failures are
     * logged and give false.
     */
    private static boolean checkDebugSignature(Context context, ClientContext clientContext) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(logTag, stringTable[36], e);
            return false;
        }

        CertificateFactory certFactory;
        try {
            // The certificate type is read from table entry 37.
            certFactory = CertificateFactory.getInstance(stringTable[37]);
        } catch (CertificateException e) {
            Logger.error(logTag, stringTable[35], e);
            return false;
        }

        for (Signature signature : packageInfo.signatures) {
            X509Certificate cert;
            try {
                InputStream input = new ByteArrayInputStream(signature.toByteArray());
                cert = (X509Certificate) certFactory.generateCertificate(input);

                // split("") breaks the subject name into single-character strings, so the set
                // holds the distinct characters of the name.
                HashSet<String> tokens = new HashSet<String>(Arrays.asList(cert.getSubjectX500Principal().getName().split("")));
                if (tokens.containsAll(certSubjectTokens)) {
                    return true;
                }

                // Records a certificate event only when the package's own flags say it is
                // debuggable and a ClientContext was supplied.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && clientContext != null) {
                    clientContext.getEvents().record(EventType2.CERTIFICATE,
                            new CertificateEvent(cert));
                }
            } catch (CertificateException e) {
                // A signature that fails to parse is logged at debug level, and the loop moves on
                // to the next one.
                Logger.debug(logTag, stringTable[38], e);
            }
            if (Apptimize.shortCircuit) {
                break;
            }
        }

        // Reached when no signature matched, or when shortCircuit stopped after the first one.
        return false;
    }

    public static String resolveDeviceName(ApptimizeOptions apptimizeOptions, String deviceId) {
        try {
            // A configured name wins. Otherwise the model is joined with the first six chars of
            // deviceId, e.g. model "Pixel" and id "abcdef123" give "Pixel abcdef". In that case
            // deviceId must have at least six chars or substring throws.
            return (apptimizeOptions.getDeviceName() != null) ? apptimizeOptions.getDeviceName() : Build.MODEL + " " + deviceId.substring(0, 6);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    /**
     * Builds five entries: two constant key/value pairs from the table, the OS release, the
     * caller's flag and the app version name.
     */
    public static JSONObject buildDeviceInfo(Context context, boolean flag) throws JSONException {
        final JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(stringTable[24], stringTable[30]);
        deviceInfo.put(stringTable[29], stringTable[28]);
        deviceInfo.put(stringTable[26], Build.VERSION.RELEASE);
        deviceInfo.put(stringTable[25], flag);
        deviceInfo.put(stringTable[27], DeviceUtils.getAppVersionName(context));
        return deviceInfo;
    }

    /**
     * Caches the ABI after the first call. Lollipop and later use the first entry of
     * SUPPORTED_ABIS, and older releases use CPU_ABI.
     */
    public static String getCpuAbi() {
        try {
            if (cpuAbi != null) {
                return cpuAbi;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cpuAbi = Build.SUPPORTED_ABIS[0];
                } else {
                    cpuAbi = Build.CPU_ABI;
                }
            } catch (ClassCastException e) {
                throw e;
            }
            return cpuAbi;
        } catch (ClassCastException e) {
            throw e;
        }
    }

    /**
     * True only when the ABI starts with table entry 3, is not exactly table entry 4, and
     * isExcludedAbi is false.
     */
    public static boolean isSupportedAbi() {
        String abi = getCpuAbi();
        try {
            if (!abi.startsWith(stringTable[3])) {
                return false;
            }
            try {
                return !abi.equals(stringTable[4]) && !isExcludedAbi();
            } catch (ClassCastException e) {
                throw e;
            }
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static boolean isExcludedAbi() {
        String abi = getCpuAbi();
        try {
            // Excluded when the ABI equals table entry 34 or starts with table entry 33.
            return abi.equals(stringTable[34]) || abi.startsWith(stringTable[33]);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static boolean hasAbiSuffix() {
        // Suffix check against table entry 7 on the cached ABI.
        return getCpuAbi().endsWith(stringTable[7]);
    }

    public static boolean isExpectedAbi() {
        // Exact match against table entry 20.
        return getCpuAbi().equals(stringTable[20]);
    }

    public static String getDeviceId(Context context) {
        // Releases before Ice Cream Sandwich always get an empty id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return DeviceIdProvider.getDeviceId(context);
        }
        return "";
    }


    /**
     * Compares the app's declared process name with the running process name. An empty name from
     * getCurrentProcessName, or a missing package, gives false.
     */
    public static boolean isMainProcess(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            String processName = packageInfo.applicationInfo.processName;
            String currentProcess = DeviceUtils.getCurrentProcessName(context);

            return processName.equals(currentProcess);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(logTag, stringTable[8]);
        }
        return false;
    }

    /**
     * True when any declared activity runs in a process other than the app's default one. A
     * missing package also returns true, and a null activity list is treated as empty.
     */
    public static boolean hasExternalActivity(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            for (ActivityInfo activityInfo : packageInfo.activities != null ? packageInfo.activities : new ActivityInfo[0]) {
                if (activityInfo.processName != null && !activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
                if (Apptimize.shortCircuit) {
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(logTag, stringTable[5]);
            return true;
        }
        return false;
    }

    /**
     * Finds the running process whose pid matches this one. Returns "" when the system gives no
     * process list or no pid matches, logging each case verbosely.
     */
    public static String getCurrentProcessName(Context context) {
        // The service name comes from table entry 39, and the result is cast to ActivityManager.
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(stringTable[39]);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos == null) {
            Logger.verbose(logTag, stringTable[41]);
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
            try {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            } catch (ClassCastException e) {
                throw e;
            }
            if (Apptimize.shortCircuit) {
                break;
            }
        }

        Logger.verbose(logTag, stringTable[40]);
        return "";
    }

    /**
     * Returns the process name declared for the service whose class name equals serviceClassName.
     * Returns "" when no entry matches or the package cannot be found.
     */
    public static String getServiceProcessName(Context context, final String serviceClassName) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);

            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceClassName)) {
                        return serviceInfo.processName;
                    }
                    if (Apptimize.shortCircuit) {
                        break;
                    }
                }
            }
            Logger.verbose(logTag, stringTable[22] + serviceClassName + stringTable[23]);
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(logTag, stringTable[21]);
        }
        return "";
    }

    /**
     * Returns the package's versionName, or the fallback table entry 31 when the package lookup
     * fails.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.severe(logTag, stringTable[32], e);
        }

        return stringTable[31];
    }

    /**
     * Capitalizes a lowercase first letter, e.g. manufacturer "samsung" and model "SM-G" give
     * "Samsung SM-G". An empty manufacturer would make charAt throw.
     */
    public static String getDeviceDescription() {
        String manufacturer = Build.MANUFACTURER;
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        try {
            // Null activities give false. isAnnotationPresent sees only annotations kept at
            // runtime.
            return (activity != null) && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    /**
     * Wraps the settings in a TaskRunnable and posts it to the main handler. With no main looper
     * it goes to the shared executor, so it then runs off the main thread.
     */
    public static void runOnMainThread(DebugSettings settings) {
        TaskRunnable taskRunnable = new TaskRunnable(settings);
        try {
            if (mainHandler != null) {
                mainHandler.post(taskRunnable);
            } else {
                ThreadPools.executor.submit(taskRunnable);
            }
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static File getConfigFile() {
        // Builds the path from directory table entry 0 and file name table entry 1, without
        // touching the file system.
        return new File(stringTable[0], stringTable[1]);
    }
}
