/*
 * Receives completion, text, byte-data, error-code and exception notifications from an operation.
 */
package com.apptimize;

public interface Callback {
    void onComplete();
    void onMessage(final String message);
    void onData(final byte[] data);
    void onError(final int code, final String message);
    void onFailure(final Exception e);
}
