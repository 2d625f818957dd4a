/*
 * Runs the database warm-up through SafeRunner under the helper's tag; the warm-up task reaches
 * the helper through this task's owner field.
 */
package com.apptimize;

class PostDatabaseTask extends DebugFlags {
    final DatabaseHelper owner;

    PostDatabaseTask(DatabaseHelper helper) {
        this.owner = helper;
    }

    @Override
    public void run() {
        SafeRunner.run(DatabaseHelper.TAG, new DatabaseWarmupTask(this));
    }
}
