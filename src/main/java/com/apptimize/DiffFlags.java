package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/** One compressed screenshot: the JPEG bytes, the region they cover, the scale, and whether it is a full frame. */
class DiffFlags {
    /**
     * Static and shared by all instances; the other fields belong to one screenshot.
     */
    static boolean flowFlag = false;

    final ImageCompressor compressor;
    ByteArrayOutputStream imageStream;
    Rect bounds;
    double scale;
    boolean keyframe;

    DiffFlags(ImageCompressor compressor) {
        this.compressor = compressor;
    }
}
