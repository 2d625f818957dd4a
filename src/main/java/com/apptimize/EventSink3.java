/*
 * A package-private abstract contract for a sink that records timestamped events and numeric
 * metrics, submits OutboundMessage objects, reports an integer level, and is started, stopped,
 * flushed and closed.
 */
package com.apptimize;

abstract class EventSink3 {
    abstract void recordEvent(String scope, String key, long timestamp, Object[] attributesMap);
    abstract int getLevel();
    abstract void recordMetric(String check, String key, long value, Object[] attributesMap);
    abstract void submit(OutboundMessage outbound);

    abstract void start();

    abstract void stop();

    abstract void flush();
    abstract void close();
}
