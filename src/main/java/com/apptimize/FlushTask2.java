/*
 * Runnable that calls flush on its core instance whenever an executor runs it.
 */
package com.apptimize;

class FlushTask2 extends DebugFlags {
    final ApptimizeCore owner;

    FlushTask2(ApptimizeCore core) {
        this.owner = core;
    }

    @Override
    public void run() {
        this.owner.flush();
    }
}
