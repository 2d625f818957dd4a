package com.apptimize;

/** How a tracked event is counted and shown. */
public enum EventStyle {
    /**
     * Each non-empty prefix ends with a dot. DEFAULT's prefix is empty.
     */
    DEFAULT(""), SILENT("silent."), INTERNAL("internal."), AD("ad."), MESSAGE("message.");

    private final String v3Prefix;

    EventStyle(String v3Prefix) {
        this.v3Prefix = v3Prefix;
    }

    String getV3Prefix() {
        return v3Prefix;
    }
}
