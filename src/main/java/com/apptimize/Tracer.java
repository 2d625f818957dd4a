/*
 * An empty TraceLogger subclass, so the static trace helpers can be reached through this name.
 */
package com.apptimize;

class Tracer extends TraceLogger {
}
