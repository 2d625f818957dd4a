package com.apptimize;

/** The library version that ApiClient reports in its client header. */
class SdkInfo {
    /**
     * Sent as given; no format is checked here.
     */
    final String version;

    SdkInfo(String version) {
        this.version = version;
    }
}
