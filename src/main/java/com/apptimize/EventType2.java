package com.apptimize;

/** Diagnostic events the library reports through the context's event dispatcher. */
enum EventType2 {
    TYPE_MISMATCH, EMPTY_REQUEST_BODY, REPORT, SYNC, LAUNCH, RECORDED_LAUNCH, HOOK_FAILED, CERTIFICATE, STATE_ERROR
}
