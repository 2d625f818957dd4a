/*
 * Runnable that flushes the given config file when executed, so the flush can be scheduled on
 * another thread.
 */
package com.apptimize;

class FlushConfigTask extends DebugFlags {
    final ConfigFile configFile;

    FlushConfigTask(ConfigFile configFile) {
        this.configFile = configFile;
    }

    @Override
    public void run() {
        configFile.flush();
    }

}
