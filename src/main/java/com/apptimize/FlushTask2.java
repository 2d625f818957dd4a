package com.apptimize;

class FlushTask2 extends DebugFlags {
    final ApptimizeCore owner;

    FlushTask2(ApptimizeCore outer) {
        this.owner = outer;
    }

    @Override
    public void run() {
        this.owner.flush();
    }
}
