package com.apptimize;

import java.io.IOException;

class IoWrapper {
    /**
     * Wraps any throwable as the cause of a new IOException.
     */
    public static IOException wrap(Throwable cause) {
        return new IOException(cause);
    }
}
