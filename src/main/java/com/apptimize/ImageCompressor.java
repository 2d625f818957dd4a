/*
 * Turns bitmaps into JPEG-encoded DiffFlags results after scaling the longer side to 700 pixels.
 * compress always yields a full-frame keyframe. compressCropped encodes only the rectangle the
 * BitmapDiffer returns, and returns null when that rectangle is null. Both methods pass their
 * scaled frame to the same differ, so they share its state.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class ImageCompressor {

    private BitmapDiffer rectFinder;

    public ImageCompressor() {
        this.rectFinder = new BitmapDiffer();
    }

    private double computeScale(Bitmap bitmap) {
        double desiredMax = 700;
        // For example, a 1400x1000 bitmap gives 700/1400 = 0.5. Images smaller than 700 pixels get
        // a scale above 1 and are enlarged.
        return desiredMax / Math.max(bitmap.getWidth(), bitmap.getHeight());
    }

    private Bitmap scaleBitmap(Bitmap bitmap, double scale) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 333 * 0.5 = 166.5, plus 0.5
        // gives 167.
        int targetWidth = (int)(bitmap.getWidth() * scale + 0.5);
        int targetHeight = (int)(bitmap.getHeight() * scale + 0.5);

        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    private DiffFlags buildResult(Bitmap bitmap, double scale, Rect rect, boolean isKeyframe, int qualityPct) {
        ByteArrayOutputStream encodedImageStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualityPct, encodedImageStream);

        DiffFlags result = new DiffFlags(this);

        result.imageStream = encodedImageStream;
        result.bounds = rect;
        result.scale = scale;
        result.keyframe = isKeyframe;

        return result;
    }

    public DiffFlags compress(Bitmap bitmap, boolean mobile) {
        boolean flag = DiffFlags.flowFlag;
        double scale = computeScale(bitmap);
        // JPEG quality is 30 for mobile and 80 otherwise; cropped frames always use 80.
        final int quality = mobile ? 30 : 80;
        bitmap = scaleBitmap(bitmap, scale);
        rectFinder.diff(bitmap);

        // The keyframe bounds cover the whole scaled bitmap, and scale is recorded so callers can
        // map back to the source size.
        DiffFlags result = buildResult(bitmap, scale, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), true, quality);
        if (flag) {
            DebugSettings.enabled = !DebugSettings.enabled;
        }
        return result;
    }

    public DiffFlags compressCropped(Bitmap bitmap) {
        double scale = computeScale(bitmap);
        bitmap = scaleBitmap(bitmap, scale);
        Rect rect = rectFinder.diff(bitmap);
        if (rect == null) {
            return null;
        } else {
            // The rect is in scaled-bitmap coordinates, and cropBitmap derives the crop width and
            // height from its edges.
            return buildResult(cropBitmap(bitmap, rect), scale, rect, false, 80);
        }
    }

    private Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }
}
