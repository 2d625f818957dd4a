/*
 * Submits a TrackVariantAction to the core, and the action reaches the boxed variant id through
 * this task.
 */
package com.apptimize;

final class TrackVariantTask extends DebugFlags {
    final Long variantId;

    TrackVariantTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        ApptimizeCore.submit(new TrackVariantAction(this));
    }
}
