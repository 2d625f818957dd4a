package com.apptimize;

/** The attribute stores that can be read as a whole. */
enum StoreType {
    /**
     * Each constant names one store that can be read as a whole.
     */
    CUSTOM, PROVIDED, FEATURE_FLAG
}
