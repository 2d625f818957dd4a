package com.apptimize;

/** A configuration property that is not allowed or has a bad value. */
public class ConfigurationException extends RuntimeException {
    /**
     * Unchecked; callers need not declare it.
     */
    public ConfigurationException(String message) {
        super(message);
    }
}
