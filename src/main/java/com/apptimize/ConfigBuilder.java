/*
 * Builds an SdkConfig by copying a starting config, overlaying other configs field by field and
 * optionally adding one extra entry. merge copies only the non-null fields of its argument, so a
 * later merge wins for the fields it sets and leaves the rest alone; build then creates a new
 * SdkConfig from the current values. Each step returns this so calls chain, for example
 * defaults().merge(a).merge(b).build().
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder
{

    /**
     * Assigns references, so the lists and the extras map are shared with the source config rather
     * than duplicated.
     */
    public ConfigBuilder(SdkConfig sdkconfig)
    {
        startTime = sdkconfig.startTime;
        endTime = sdkconfig.endTime;
        batchInterval = sdkconfig.batchInterval;
        lastSyncTime = sdkconfig.lastSyncTime;
        eventNames = sdkconfig.eventNames;
        blockedKeys = sdkconfig.blockedKeys;
        allowedKeys = sdkconfig.allowedKeys;
        excludedKeys = sdkconfig.excludedKeys;
        extras = sdkconfig.extras;
    }

    public static ConfigBuilder defaults()
    {
        return new ConfigBuilder(SdkConfig.DEFAULTS);
    }

    /**
     * A null config leaves the builder unchanged. Example: if the current batchInterval is 30 and
     * the argument's batchInterval is null, it stays 30 while any non-null fields are taken over.
     */
    public ConfigBuilder merge(SdkConfig sdkconfig)
    {
        if (sdkconfig == null)
        {
            return this;
        }
        if (sdkconfig.startTime != null)
        {
            startTime = sdkconfig.startTime;
        }
        if (sdkconfig.endTime != null)
        {
            endTime = sdkconfig.endTime;
        }
        if (sdkconfig.batchInterval != null)
        {
            batchInterval = sdkconfig.batchInterval;
        }
        if (sdkconfig.lastSyncTime != null)
        {
            lastSyncTime = sdkconfig.lastSyncTime;
        }
        if (sdkconfig.eventNames != null)
        {
            eventNames = sdkconfig.eventNames;
        }
        if (sdkconfig.blockedKeys != null)
        {
            blockedKeys = sdkconfig.blockedKeys;
        }
        if (sdkconfig.allowedKeys != null)
        {
            allowedKeys = sdkconfig.allowedKeys;
        }
        if (sdkconfig.excludedKeys != null)
        {
            excludedKeys = sdkconfig.excludedKeys;
        }
        if (sdkconfig.extras != null)
        {
            extras = sdkconfig.extras;
        }
        return this;
    }

    /**
     * Copies extras into a new HashMap before adding the entry, so a map shared with a source
     * config is not modified; a null value leaves extras as it is.
     */
    public ConfigBuilder withExtra(String value)
    {
        if (value != null)
        {
            HashMap<String, String> updated = new HashMap<String, String>(extras);
            updated.put(EXTRA_KEY, value);
            extras = updated;
        }
        return this;
    }

    public SdkConfig build()
    {
        return new SdkConfig(startTime, endTime, batchInterval, lastSyncTime, eventNames, blockedKeys, allowedKeys, excludedKeys, extras);
    }

    private static final String EXTRA_KEY;
    private Long startTime;
    private Long endTime;
    private Long batchInterval;
    private Long lastSyncTime;
    private List<String> eventNames;
    private List<String> blockedKeys;
    private List<String> allowedKeys;
    private List<String> excludedKeys;
    private Map<String, String> extras;

    /**
     * Computes EXTRA_KEY at class load with the same position-keyed XOR loop, then interns it.
     */
    static 
    {
        // decodes the obfuscated string constant
        char chars[] = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length > 0)
        do
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 80;
                break;

            case 1:
                key = 11;
                break;

            case 2:
                key = 118;
                break;

            case 3:
                key = 98;
                break;

            default:
                key = 111;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        }
        while (index < length);
        EXTRA_KEY = (new String(chars)).intern();
    }
}
