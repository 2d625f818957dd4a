/*
 * Opens the helper's writable database while the owner's warmingUp flag is raised for the length
 * of the call.
 */
package com.apptimize;

class DatabaseWarmupTask extends DebugFlags {
    final PostDatabaseTask postTask;

    DatabaseWarmupTask(PostDatabaseTask postDatabaseTask) {
        this.postTask = postDatabaseTask;
    }

    @Override
    public void run() {
        // The flag is set before the open and cleared after it, so owner code reading warmingUp
        // sees true only while this open runs.
        this.postTask.owner.warmingUp = true;
        this.postTask.owner.getWritableDatabase();
        this.postTask.owner.warmingUp = false;
    }

}
