package com.apptimize;

/** Where a new ExperimentSnapshot came from: this process, or another one over the channel. */
enum ChangeOrigin {
    LOCAL, BRIDGE
}
