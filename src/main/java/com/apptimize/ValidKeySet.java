package com.apptimize;

import java.util.HashSet;

/** The property keys whose values are image URIs that ImageCache loads. */
class ValidKeySet extends HashSet<String> {
    static final String IMAGE = "imageUri";
    static final String BACKGROUND_IMAGE = "backgroundImage";

    /**
     * Both keys are added at construction; the set stays a plain mutable HashSet.
     */
    ValidKeySet() {
        add(IMAGE);
        add(BACKGROUND_IMAGE);
    }
}
