package com.apptimize;

/** The time StateManager evaluates conditions at. */
interface ClockSource {
    long now();
}
