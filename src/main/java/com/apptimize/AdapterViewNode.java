/*
 * Adds no methods to EventSink; implementers are EventSinks under this extra type.
 */
package com.apptimize;

interface AdapterViewNode extends EventSink {
}
