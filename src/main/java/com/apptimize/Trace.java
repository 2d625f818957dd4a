/*
 * An empty TraceLogger subclass, so TraceLogger's static logging helpers can be called through
 * this name.
 */
package com.apptimize;

class Trace extends TraceLogger {
}
