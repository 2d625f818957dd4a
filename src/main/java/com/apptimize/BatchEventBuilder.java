/*
 * Self-typed builder base for batch events that passes the event type up.
 */
package com.apptimize;

abstract class BatchEventBuilder<T extends BatchEventBuilder<T>> extends PlainBuilderBase<T> {
    BatchEventBuilder(EventType client) {
        super(client);
    }
}
