package com.apptimize;

class FlushConfigTask extends DebugFlags {
    final ConfigFile outer;

    FlushConfigTask(ConfigFile configFile) {
        outer = configFile;
    }

    @Override
    public void run() {
        outer.flush();
    }

}
