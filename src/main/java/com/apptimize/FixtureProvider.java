package com.apptimize;

/** A source of fixed attribute values that follows the flag set values. */
interface FixtureProvider {
}
