/*
 * When an activity reports it was styled, applies the task's styles to the shared config and
 * refreshes each Source from that config. It does nothing if the config's style version no longer
 * matches the version the task carries.
 */
package com.apptimize;

import android.app.Activity;

class StyleApplyingCallback extends StyleCallback {

    private final StyleUpdateTask styleUpdate;

    StyleApplyingCallback(StyleUpdateTask styleUpdate) {
        this.styleUpdate = styleUpdate;
    }

    @Override
    public void onActivityStyled(Activity runningActivity) {
        int loopFlag = StyleFlags.loopFlag;
        if (!MapUtils.matches(styleUpdate.tracker.config.getStyleVersion(), styleUpdate.styleVersion)) {
            // If the configuration has changed we don't care about the results.
            return;
        }

        styleUpdate.tracker.config.setStyles(styleUpdate.styles);
        // With StyleFlags.loopFlag nonzero, only the first Source is updated.
        for (Source info : styleUpdate.tracker.getAllInfos()) {
            info.update(styleUpdate.tracker.config);
            if (loopFlag != 0) {
                break;
            }
        }
    }
}
