/*
 * Builds "screen" messages for the dashboard and sends them through the message handler. Callers
 * ask scheduleReport, which keeps at most one report posted to the executor at a time. When the
 * report runs, it reads the current activity, has the tracker describe it and, if screenshots are
 * on, draws the decor view into a bitmap. The first screenshot after any options change is a full
 * keyframe, and later ones go through compressCropped. requestImage sends a separate "image"
 * message naming a URI.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the dashboard what the screen shows: the description of the activity in front with its fragments and,
 * when the dashboard asks for them, screenshots (a keyframe, then the changed regions). Also asks it for images.
 */
class Reporter implements ImageListener {
    private final ScreenTracker tracker;
    private final MessageHandler handler;
    private final Config executor;
    private final ImageCompressor compressor = new ImageCompressor();
    private String identifier;
    /**
     * Set only from the "screenshots" option, and false until the dashboard turns it on.
     */
    private boolean screenshots;
    private boolean mobile;
    /**
     * False means the next screenshot must be a full keyframe. It is set after a compression
     * succeeds and cleared by each applyOptions.
     */
    private boolean keyframeSent;
    /**
     * True while a report is posted but has not yet run, so repeated requests collapse into one.
     */
    private boolean scheduled;

    Reporter(ScreenTracker tracker, MessageHandler handler, ClientContext settings, Config executor) {
        this.tracker = tracker;
        this.handler = handler;
        this.executor = executor;
    }

    synchronized void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /** Dashboard options: "screenshots" turns them on or off (a new keyframe follows), "mobile" lowers quality. */
    synchronized void applyOptions(JSONObject options) {
        // optBoolean falls back to the current value, so an option left out of the message keeps
        // its previous setting.
        screenshots = options.optBoolean("screenshots", screenshots);
        mobile = options.optBoolean("mobile", mobile);
        // Forces the next screenshot to be a full keyframe, since quality or the on/off state may
        // have just changed.
        keyframeSent = false;
        scheduleReport();
    }

    /** Reports once on the main thread, however many times it is asked before that. */
    synchronized void scheduleReport() {
        // Without a handler there is nowhere to send, so nothing is posted.
        if (scheduled || handler == null) return;
        scheduled = true;
        executor.post(new DebugSettings() {
            @Override
            public void run() {
                report();
            }
        });
    }

    private void report() {
        synchronized (this) {
            // Cleared before reporting, so a request made while this report runs posts a fresh one
            // instead of being lost.
            scheduled = false;
        }
        Activity activity = executor.getCurrentActivity();
        if (activity == null) return;
        try {
            JSONObject message = new JSONObject();
            message.put("type", "screen");
            // putOpt skips a null value, so the "id" key is absent until setIdentifier has been
            // called.
            message.putOpt("id", identifier);
            message.put("activity", activity.getClass().getName());
            message.put("sources", tracker.describeActivities(activity));
            // putOpt leaves the key out when screenshot returns null, as for a view with zero size
            // or a failed compression.
            if (screenshots) message.putOpt("screenshot", screenshot(activity.getWindow().getDecorView()));
            handler.sendMessage(message);
        } catch (JSONException e) {
            Logger.error(ScreenTracker.simpleName, "cannot report the screen", e);
        }
    }

    private JSONObject screenshot(View root) throws JSONException {
        // A view not yet laid out has zero width or height, and createBitmap rejects a zero size,
        // so no screenshot is taken.
        if (root.getWidth() == 0 || root.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Only the keyframe path is given the mobile flag; the cropped path gets just the bitmap.
        DiffFlags image = keyframeSent ? compressor.compressCropped(bitmap) : compressor.compress(bitmap, mobile);
        if (image == null) return null;
        // Set only after a non-null result, so a keyframe that failed to compress is tried again
        // on the next report.
        keyframeSent = true;
        JSONObject json = new JSONObject();
        // NO_WRAP keeps the Base64 text on one line, with no newlines inside the JSON string.
        json.put("data", Base64.encodeToString(image.imageStream.toByteArray(), Base64.NO_WRAP));
        json.put("keyframe", image.keyframe);
        json.put("scale", image.scale);
        json.put("left", image.bounds.left);
        json.put("top", image.bounds.top);
        json.put("right", image.bounds.right);
        json.put("bottom", image.bounds.bottom);
        return json;
    }

    @Override
    public void requestImage(URI uri) {
        try {
            // Sent at once rather than with a report; a JSON failure is only logged.
            handler.sendMessage(new JSONObject().put("type", "image").put("uri", uri.toString()));
        } catch (JSONException e) {
            Logger.error(ScreenTracker.simpleName, "cannot request " + uri, e);
        }
    }
}
