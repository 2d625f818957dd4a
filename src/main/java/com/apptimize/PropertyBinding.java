package com.apptimize;

// A style's value for one named view property, in JSON form.
class PropertyBinding {
    private final String propertyName;
    /**
     * The value as the style gave it, not converted to the property's type.
     */
    private final Object value;

    PropertyBinding(String propertyName, Object value) {
        this.propertyName = propertyName;
        this.value = value;
    }

    String getPropertyName() {
        return propertyName;
    }

    Object getValue() {
        return value;
    }
}
