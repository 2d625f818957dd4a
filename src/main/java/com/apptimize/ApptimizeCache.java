/*
 * Works out, for the current process, whether this app start counts as a launch, and records that
 * in stored ID sets and logged events. The constructor looks up the process name and loads a
 * primary and a secondary timed record from FileStore. It then reads and deletes a per-ID cache
 * file and derives cacheState from these sources, calling recordCurrentId each time a source sets
 * it. Two more stored sets decide isExcluded and isTracked, and applyServerResponse can later
 * switch tracking on. flush reports the collected events, and writeCache and deleteCache manage
 * the cache file that the next start reads.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps track of whether an app launch occurred in an Apptimize session
 */
public class ApptimizeCache {

    /**
     * Log tag passed to every Logger call in this class; it is assigned in the static block after
     * STRINGS is filled.
     */
    private final static String TAG;

    /**
     * Indexed table of log texts, preference keys, file-name prefixes, a system service name and
     * charset names, filled once by the static block.
     */
    private final static String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // The output array has the same length as the input, so each index keeps its meaning after
        // decoding.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        STRINGS = decoded;
        TAG = ApptimizeCache.class.getSimpleName();
    }

    // XORs each character with a key that repeats every five characters
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            // The key depends only on the position modulo five; for example, index 7 gives 7 % 5 =
            // 2 and key 69. Applying the same XOR twice returns the input.
            switch (n % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

    /**
     * Stays empty when the process is not checked or not found; the build methods then use their
     * unsuffixed forms.
     */
    private String processName = "";

    private final boolean isExcluded;
    private final boolean isDebug;
    private final Context appContext;
    private final File cacheFile;

    /* For launch detection */
    TimedLabel primaryRecord = null, secondaryRecord = null;
    /**
     * Null means no launch source was found; flush emits a LAUNCH event tagged with it only when
     * it is non-empty.
     */
    private String cacheState = null;
    /**
     * Read and written only through the synchronized isEnabled and setEnabled, except inside the
     * constructor.
     */
    private boolean enabled = false;

    private boolean isTracked = false;

    /**
     * cacheFile stays null on both early-return paths, so readCacheFile, writeCache and
     * deleteCache require the full path through this constructor.
     */
    public ApptimizeCache(Context context, ClientContext clientContext, boolean checkProcess, boolean isDebug) {
        // Apptimize.s is read once on entry, before any of the work below.
        boolean flag = Apptimize.s;
        appContext = context.getApplicationContext();
        this.isDebug = isDebug;

        if (!isDebug && !checkProcess) {
            isExcluded = false;
            cacheFile = null;
            cacheState = null;
            isTracked = false;
            enabled = true;
            return;
        }

        // Every final field must be assigned before each return, which is why each early path
        // repeats the assignments.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Launch detection is skipped on old platform versions
            isExcluded = false;
            cacheFile = null;
            enabled = true;
            cacheState = null;
            isTracked = false;
            Apptimize.warn(STRINGS[11]);
            return;
        }

        if (checkProcess) {
            try {
                // Matches this process's pid against the running-process list. Any failure is
                // swallowed, and processName keeps its empty default.
                int myPid = android.os.Process.myPid();
                List<ActivityManager.RunningAppProcessInfo> allProcesses =
                        ((ActivityManager) context.getSystemService(STRINGS[22])).getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo p : allProcesses) {
                    if (p.pid == myPid) {
                        processName = p.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }

        // The record keys depend on processName, so these loads must follow the process lookup.
        primaryRecord = FileStore.loadRecord(context, clientContext, buildKeyName());
        if (primaryRecord != null) {
            Logger.logTrace(TAG, STRINGS[15] + primaryRecord.getDate().getTime() + " " + primaryRecord.getDate() + STRINGS[12] + primaryRecord.getLabel());
        }

        secondaryRecord = FileStore.loadSecondaryRecord(context, clientContext, buildSecondaryKey());
        if (secondaryRecord != null) {
            Logger.logTrace(TAG, STRINGS[14] + secondaryRecord.getDate().getTime() + " " + secondaryRecord.getDate());
        }

        // Disk reads are allowed only for the file read, and the previous thread policy is
        // restored in finally even if the read throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), buildFileName());
            cacheState = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }

        if (cacheState != null) {
            // The cache file exists: record the current ID and remove the file.
            recordCurrentId();
            // The file is deleted once it has been read, so a later start does not count the same
            // file again.
            cacheFile.delete();
        }

        if (primaryRecord != null && primaryRecord.getLabel() != null && primaryRecord.getLabel().length() > 0) {
            String split[] = primaryRecord.getLabel().split("");
            if (split.length > 0 && split[0].equals(STRINGS[18])) {
                cacheState = STRINGS[16];
                recordCurrentId();
            }
        }

        // The primary record is less than a minute newer than the secondary one
        if (cacheState == null && primaryRecord != null && secondaryRecord != null
                && primaryRecord.getDate().getTime() < secondaryRecord.getDate().getTime() + 60000) {
            // Reached only when no earlier source set cacheState. For example, a secondary time of
            // 1000000 ms and a primary time of 1050000 ms give 1050000 < 1060000, so this source
            // applies.
            cacheState = STRINGS[17];
            recordCurrentId();
        }

        Set<String> cids = loadSet(STRINGS[21]);
        // Exclusion is decided by whether the current agent ID is in this stored set.
        isExcluded = cids.contains(AgentInfo.getId());
        Logger.logTrace(TAG, STRINGS[13] + isExcluded + STRINGS[20] + cids);

        Set<String> tracked = loadSet(STRINGS[19]);
        isTracked = tracked.contains(AgentInfo.getId());
        // On the full path, enabled starts equal to isTracked, and applyServerResponse can switch
        // both on later.
        enabled = isTracked;

        if (DebugSettings.enabled) {
            Apptimize.s = !flag;
        }
    }

    /* Returns the cache file's content as a string */
    public String readCacheFile() {
        // Returns the first token read with the given delimiter and charset. It returns null when
        // the file is missing or reading fails, and in the failure case the exception is logged.
        String cacheStates = null;
        if (!cacheFile.exists())
            return null;

        Scanner scanner = null;
        try {
            scanner = new Scanner(cacheFile, STRINGS[28]);
            cacheStates = scanner.useDelimiter(STRINGS[27]).next();
        } catch (Exception e) {
            Logger.logTrace(TAG, STRINGS[26] + e);
        } finally {
            if (scanner != null)
                scanner.close();
        }
        return cacheStates;
    }

    // Adds the current ID to the stored set of IDs.
    private void recordCurrentId() {
        String cid = AgentInfo.getId();

        Logger.logNotice(TAG, STRINGS[38] + cacheState);
        // Loading into a HashSet makes adding an ID that is already present a no-op before the
        // JSON array is written back.
        final Set<String> cids = loadSet(STRINGS[39]);
        cids.add(cid);
        saveValue(STRINGS[37], new JSONArray(cids).toString());
    }

    /**
     * Saves one parsed ID set and, if the current agent ID is in the other set, turns tracking on.
     */
    public void applyServerResponse(JSONObject response) {
        final Set<String> triggerIds = parseSet(response, STRINGS[23]);

        try {
            final Set<String> storedIds = parseSet(response, STRINGS[25]);
            saveValue(STRINGS[24], new JSONArray(storedIds).toString());
        } finally {
            // Running this in finally keeps the tracking check even when saving throws.
            if (triggerIds.contains(AgentInfo.getId())) {
                boolean changed;
                synchronized (this) {
                    // changed is computed under the lock, so logLaunchTrackingEnabled runs only
                    // for the call that moved enabled from false to true. The log call itself runs
                    // outside the lock.
                    changed = !isEnabled();
                    setEnabled(true);
                    isTracked = true;
                }
                if (changed) {
                    Apptimize.logLaunchTrackingEnabled();
                }
            }
        }
    }

    private String buildFileName() {
        // With a process name, the name is built from prefix, process name and agent ID; without
        // one, from a different prefix and the agent ID.
        if (processName.equals(""))
            return STRINGS[30] + AgentInfo.getId();
        else
            return STRINGS[29] + processName + "" + AgentInfo.getId();
    }

    private String buildKeyName() {
        if (processName.equals(""))
            return STRINGS[1];
        else
            return STRINGS[0] + processName;
    }

    private String getDefaultKey() {
        return STRINGS[3];
    }

    private String buildSecondaryKey() {
        if (processName.equals(""))
            return STRINGS[35];
        else
            return STRINGS[34] + processName;
    }


    public synchronized boolean isEnabled() {
        return enabled;
    }

    public String getCachePath(Context context) {
        return FileStore.getFile(context, buildKeyName()).getAbsolutePath();
    }

    public String getFilePath(Context context) {
        // The file lives in the shared device directory when Environment.useSharedDirectory is
        // set, and otherwise in the FileStore directory.
        return ((Environment.useSharedDirectory)? new File(DeviceUtils.getSharedDirectory(), getDefaultKey()) : FileStore.getFile(context, getDefaultKey())).getAbsolutePath();
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Logs the message with a prefix at the given level while enabled.
     *
     * @return true if the message was logged here
     */
    public boolean shouldSkip(ApptimizeOptions.LogLevel logLevel, String aTag, String message) {
        // Returns false when disabled, so the caller does its own logging. When enabled, the
        // tracked prefix takes precedence over the debug prefix, and both require the flag to be
        // false.
        boolean flag = Apptimize.s;
        if (isEnabled()) {
            String prefix;
            if (isTracked && !flag) {
                prefix = STRINGS[7] + AgentInfo.getId() + STRINGS[10];
            } else if (isDebug && !flag) {
                prefix = STRINGS[9];
            } else {
                prefix = STRINGS[8];
            }

            String fullMessage = prefix + message;
            switch (logLevel) {
                case DEBUG:
                    Logger.logDebug(aTag, fullMessage);
                    // With the flag false, each level logs once and returns true here.
                    if (!flag) {
                        return true;
                    }
                case INFO:
                    Logger.logInfo(aTag, fullMessage);
                    if (!flag) {
                        return true;
                    }
                case WARN:
                    Logger.logWarn(aTag, fullMessage);
                    if (!flag) {
                        return true;
                    }
                case ERROR:
                    Logger.logError(aTag, fullMessage);
                    if (!flag) {
                        return true;
                    }
                case NONE:
                    Logger.logNone(aTag, fullMessage);
                    return true;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * Writes value to cache file
     *
     * @param value Value to be written to cache file
     * @return True if successful, false otherwise
     */
    public synchronized boolean writeCache(String value) {

        // Disk writes are allowed only for this write, and the old policy is restored afterwards.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream outputStream = null;
            try {

                outputStream = new FileOutputStream(cacheFile);
                byte[] bytes = value.getBytes(STRINGS[36]);

                outputStream.write(bytes, 0, bytes.length);
                outputStream.flush();
                return true;

            } catch (IOException e) {
                return false;
            } finally {
                if (outputStream != null)
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        // Returning from finally makes a failed close report false, even after a
                        // successful write.
                        return false;
                    }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    public synchronized void deleteCache() {
        // Requires a non-null cacheFile; the thread policy is relaxed only around the delete.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * @return True if the current version is neither excluded nor enabled.
     */
    public synchronized boolean isAllowed() {
        // True only when the ID is not excluded and tracking is not yet enabled.
        return !isExcluded && !isEnabled();
    }

    private synchronized Set<String> loadSet(String key) {
        Set<String> set = new HashSet<String>();
        // A missing key gives an empty set. If parsing fails partway, the exception is logged and
        // the IDs read before the failure are kept.
        String cidsString = PreferenceStore.getInstance().getString(appContext, key, null);
        if (cidsString != null) {
            try {
                final JSONArray cidsArray = new JSONArray(cidsString);
                for (int i = 0; i < cidsArray.length(); i++) {
                    set.add(cidsArray.getString(i));
                }
            } catch (JSONException e) {
                Logger.logException(TAG, STRINGS[2], e);
            }
        }
        return set;
    }

    private synchronized void saveValue(String key, String value) {
        // Writes through the shared PreferenceStore under the application context that the
        // constructor captured.
        PreferenceStore.getInstance().putString(appContext, key, value);
    }

    private static Set<String> parseSet(JSONObject response, String key) {
        Set<String> set = new HashSet<String>();
        // A missing or non-array value gives an empty set; a bad element is logged and skipped
        // without stopping the loop.
        final JSONArray cids = response.optJSONArray(key);
        if (cids != null) {
            for (int i = 0; i < cids.length(); i++) {
                try {
                    set.add(cids.getString(i));
                } catch (JSONException e) {
                    Logger.logException(TAG, STRINGS[4], e);
                }
            }
        }
        return set;
    }

    /**
     * Logs the launch events collected at startup.
     */
    public void flush(ClientContext clientContext) {
        if (primaryRecord != null) {
            Map<String, Object> tags = new HashMap<String, Object>();
            if (primaryRecord.getLabel() != null && primaryRecord.getLabel().length() > 0) {
                tags.put(STRINGS[6], primaryRecord.getLabel());
            }
            clientContext.getEventLogger().logEvent(EventType2.RECORDED_LAUNCH, tags);
            // Clearing primaryRecord keeps a second flush from logging RECORDED_LAUNCH again;
            // cacheState is not cleared.
            primaryRecord = null;
        }

        if (cacheState != null && 0 != cacheState.length()) {
            Map<String, Object> tags = new HashMap<String, Object>();
            tags.put(STRINGS[5], cacheState);
            clientContext.getEventLogger().logEvent(EventType2.LAUNCH, tags);
            // When Apptimize.s is false, this return also skips the excluded-launch event below.
            if (!Apptimize.s) {
                return;
            }
        }
        if (isExcluded) {
            clientContext.getEventLogger().logEvent(EventType2.LAUNCH);
        }
    }

    /**
     * Passes every file in the store directory whose name starts with one of the known prefixes to the file store.
     */
    public static void cleanupStaleFiles(Context context, final ClientContext clientContext) {
        final File dir = FileStore.getDirectory(context);
        // listFiles can return null, for example when the directory is missing, so both null and
        // empty are skipped.
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.getName().startsWith(STRINGS[32]) ||
                        f.getName().startsWith(STRINGS[33]) ||
                        f.getName().startsWith(STRINGS[31])) {
                    // Each file whose name matches one of the three prefixes is passed by name to
                    // FileStore.loadRecord.
                    FileStore.loadRecord(context, clientContext, f.getName());
                }
            }
        }
    }
}
