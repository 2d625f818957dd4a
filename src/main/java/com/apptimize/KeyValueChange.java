package com.apptimize;

/**
 * Sets property key to value on the view whose id has the name view ("pkg:id/name" or "name"),
 * on screens of class screen (any screen when null).
 */
class KeyValueChange extends Change {
    private final String screen;
    private final String view;
    private final String key;
    private final Object value;

    /**
     * Nothing is checked here: any field may be null, and value is not matched against key.
     */
    KeyValueChange(Long id, String screen, String view, String key, Object value) {
        super(id);
        this.screen = screen;
        this.view = view;
        this.key = key;
        this.value = value;
    }

    String getScreen() {
        return screen;
    }

    String getView() {
        return view;
    }

    String getKey() {
        return key;
    }

    Object getValue() {
        return value;
    }
}
