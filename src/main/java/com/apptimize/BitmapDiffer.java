package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Checks for different pixels between two bitmaps.
 */
public class BitmapDiffer {
    private final static String logTag = BitmapDiffer.class.getSimpleName();

    private ByteBuffer[] buffers = new ByteBuffer[2];
    // Index of the buffer that receives the next bitmap; the other one holds the previous bitmap.
    private int bufferIndex = 1;

    private Rect lastRect = new Rect();

    private void storeBitmap(Bitmap bitmap) {
        int bitmapByteSize = bitmap.getHeight() * bitmap.getRowBytes();
        buffers[0] = ByteBuffer.allocate(bitmapByteSize);
        buffers[1] = ByteBuffer.allocate(bitmapByteSize);
        bitmap.copyPixelsToBuffer(buffers[0]);
        buffers[0].rewind();
        bufferIndex = 1;
        lastRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean hasSameSize(Bitmap bitmap) {
        Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (bitmapRect.width() != lastRect.width() || bitmapRect.height() != lastRect.height()) {
            return false;
        }
        return true;
    }

    /**
     * Compares the given bitmap with the bitmap of the previous call to this method
     * @param bitmap the current bitmap
     * @return A rectangle of changed area, the whole bitmap's bounds if there is no previous bitmap
     * of the same size, or null if no pixels differ.
     */
    public Rect diff(Bitmap bitmap) {
        int bitmapByteSize = bitmap.getHeight() * bitmap.getRowBytes();
        if (buffers[0] == null || bitmapByteSize != buffers[0].capacity() || !hasSameSize(bitmap)) {
            storeBitmap(bitmap);

            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        bitmap.copyPixelsToBuffer(buffers[bufferIndex]);

        buffers[bufferIndex].rewind();
        // Flip between two buffers to avoid copying data.
        bufferIndex = 1 - bufferIndex;

        int bytesPerPixel = (bitmap.getRowBytes() / bitmap.getWidth());
        Rect resultRect = findChangedRect(bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes(), bytesPerPixel);
        buffers[0].rewind();
        buffers[1].rewind();

        return resultRect;
    }

    private Rect findChangedRect(int bitmapWidth, int bitmapHeight,
                                 int rowBytes, int bytesPerColor) {
        int left = Integer.MAX_VALUE;
        int right = 0;
        int top = Integer.MAX_VALUE;
        int bottom = 0;

        for (int pos = 0; pos < buffers[0].capacity(); pos++) {
            if (buffers[0].get() != buffers[1].get()) {
                int x = pos % rowBytes / bytesPerColor;
                int y = pos / rowBytes;

                left = Math.min(x, left);
                top = Math.min(y, top);
                right = Math.max(x, right);
                bottom = Math.max(y, bottom);
            }
        }

        if (left <= right && top <= bottom) {
            bottom = Math.min(bitmapHeight, bottom + 1);
            right = Math.min(bitmapWidth, right + 1);
            return new Rect(left, top, right, bottom);
        } else {
            return null;
        }
    }
}
