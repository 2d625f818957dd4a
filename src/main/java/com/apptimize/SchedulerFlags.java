package com.apptimize;

/** Opaque flag of PeriodicTask; stays false. */
class SchedulerFlags {
    /**
     * Mutable static and not volatile, so reads on other threads carry no ordering guarantee.
     */
    static boolean guard = false;
}
