package com.apptimize;

/** A store of cached properties, opened for one read or write. */
interface SdkContext {
    /**
     * Each call opens the store again, once per read or write.
     */
    PropertyStore openProperties();
}
