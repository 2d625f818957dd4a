package com.apptimize;

// A property value that cannot be described.
class UnsupportedPropertyException extends PropertyException {
    /**
     * Subclasses build the message, as UnsupportedDrawableException does.
     */
    UnsupportedPropertyException(String message) {
        super(message);
    }
}
