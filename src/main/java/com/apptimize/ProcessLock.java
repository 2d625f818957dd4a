/*
 * lock can fail with IOException; unlock declares no checked exception.
 */
package com.apptimize;

import java.io.IOException;

/** Guards PreferenceStore's edits. */
interface ProcessLock {
    void lock() throws IOException;

    void unlock();
}
