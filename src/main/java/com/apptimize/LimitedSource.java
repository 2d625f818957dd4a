package com.apptimize;

/** Marks an ExperimentSource whose participation is limited by counts. */
interface LimitedSource extends ExperimentSource {
}
