/*
 * Converts S to T with decode, which may throw JSONException, and back with encode.
 */
package com.apptimize;

import org.json.JSONException;

interface Converter<S, T> {
    Class<S> getSourceType();

    Class<? extends T> getTargetType();

    T decode(S source) throws JSONException;

    S encode(T target);
}
