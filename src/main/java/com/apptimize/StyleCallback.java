package com.apptimize;

import android.app.Activity;

/** A UI task that Config runs with the activity that is current when it runs. */
abstract class StyleCallback {
    /**
     * The activity passed in can differ from the one current when the task was queued.
     */
    public abstract void onActivityStyled(Activity runningActivity);
}
