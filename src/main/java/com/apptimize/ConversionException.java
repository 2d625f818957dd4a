package com.apptimize;

/** A change value that cannot be converted. */
class ConversionException extends Exception {
    /**
     * Checked, so every caller of a conversion must handle or declare it.
     */
    ConversionException(String message) {
        super(message);
    }
}
