/*
 * One callback with no arguments, for when the experiments change.
 */
package com.apptimize;

interface ExperimentListener {
    void onExperimentsChanged();
}
