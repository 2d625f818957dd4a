package com.apptimize;

/** Receives the SdkConfig that each applied config yields. */
interface EventLog {
    void record(SdkConfig config);
}
