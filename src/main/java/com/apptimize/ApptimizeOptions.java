package com.apptimize;

/** Options the host app sets before the start. */
public class ApptimizeOptions {
    /**
     * Declared from most to least detailed, with NONE last.
     */
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR, NONE
    }

    /**
     * Null unless the host app sets it.
     */
    private String deviceName;
    private boolean visualChangesEnabled;

    /** Visual changes on the app's screens, and the screens on the dashboard link. Off unless set. */
    public boolean isVisualChangesEnabled() {
        return visualChangesEnabled;
    }

    public void setVisualChangesEnabled(boolean enabled) {
        visualChangesEnabled = enabled;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
