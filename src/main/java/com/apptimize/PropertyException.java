package com.apptimize;

// A view property could not be read or written.
class PropertyException extends Exception {
    /**
     * Checked, so every property read or write must handle or declare it.
     */
    PropertyException(String message) {
        super(message);
    }

    PropertyException(String message, Throwable cause) {
        super(message, cause);
    }
}
