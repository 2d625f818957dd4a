package com.apptimize;

/** Forces the variant with the given id (adds it to the selected tests). */
final class TrackVariantEventCall implements Runnable {
    final Long variantId;

    TrackVariantEventCall(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        // Passes itself, so the task reads variantId from this call.
        TaskRunner.runAndWait(new TrackVariantEventTask(this));
    }
}
