package com.apptimize;

/**
 * Declares a sink that accepts Event2 objects through dispatch and answers a readiness check
 * through isReady.
 */
public interface EventSink2
{
    void dispatch(Event2 event);
 
    boolean isReady();
}
