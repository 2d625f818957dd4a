/*
 * Converts integer sizes by one display scale factor, taken from either the density or the scaled
 * density of the device metrics.
 */
package com.apptimize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityConverter implements Converter<Number, Number> {

    private float scale;

    public DensityConverter(float scale) {
        this.scale = scale;
    }

    public static DensityConverter fromDensity(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        return new DensityConverter(metrics.density);
    }

    public static DensityConverter fromScaledDensity(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        return new DensityConverter(metrics.scaledDensity);
    }

    @Override
    public Number encode(Number data) {
        // Divides by the scale and rounds half up for non-negative values: 45 at scale 2.0 gives
        // 22.5 + 0.5 = 23. Fractional input is truncated by intValue first.
        return (int) (data.intValue() / scale + 0.5f);
    }

    @Override
    public Number decode(Number value) {
        // Multiplies by the scale: 23 at scale 2.0 gives 46, so a round trip need not return the
        // original value.
        return (int) (value.intValue() * scale + 0.5f);
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Number> getTargetType() {
        return Number.class;
    }

}
