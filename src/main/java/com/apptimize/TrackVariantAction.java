package com.apptimize;

/** Forces the variant with the task's id, as TrackVariantEventTask does. */
final class TrackVariantAction implements Runnable {
    final TrackVariantTask task;

    TrackVariantAction(TrackVariantTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs the event task on this thread, not through TaskRunner.
        new TrackVariantEventTask(new TrackVariantEventCall(task.variantId)).run();
    }
}
