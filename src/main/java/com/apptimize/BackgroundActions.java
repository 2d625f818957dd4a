/*
 * Registers two standard view properties with the action registry, each with a codec and an
 * accessor: the background colour as an int, and the background drawable as a wrapper.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

class BackgroundActions {
    static void register(ActionRegistry registry) {
        registry.register(PropertyKey.of("backgroundColor", PropertyScope.STANDARD, ValueCodec.forType(Integer.class),
                new ViewAccessor<Integer, View>(View.class) {
                    @Override
                    public void setValue(View view, Integer color) {
                        // The colour is unboxed here, so a null value throws NullPointerException.
                        view.setBackgroundColor(color);
                    }

                    @Override
                    public Integer getValue(View view) {
                        Drawable background = view.getBackground();
                        // Only a ColorDrawable has a readable colour, so any other background, or
                        // none at all, reads as null.
                        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : null;
                    }
                }));
        registry.register(PropertyKey.of("background", PropertyScope.STANDARD, ValueCodec.forType(DrawableWrapper.class),
                new ViewAccessor<DrawableWrapper, View>(View.class) {
                    @Override
                    public void setValue(View view, DrawableWrapper background) {
                        // The wrapper's drawable replaces the whole background, including one set
                        // earlier through backgroundColor.
                        view.setBackground(background.getDrawable());
                    }

                    @Override
                    public DrawableWrapper getValue(View view) {
                        return DrawableWrapperFactory.wrapDrawable(view.getBackground());
                    }
                }));
    }
}
