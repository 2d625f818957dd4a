/*
 * Reflective property that changes only a View's left padding. setValue reads the current top,
 * right and bottom padding and passes them back with the new left value, so the other three sides
 * are kept. The Number is truncated by intValue() and must not be null. getMethod looks up a
 * method on View with four int parameters by the stored name. It does not use the setter name that
 * ReflectiveProperty would derive from the property name.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class PaddingLeftProperty extends ReflectiveProperty<Number, View> {

    /**
     * Resolved once when the class loads. getMethod uses it with four int parameter types.
     */
    private final static String methodName = decode("");

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // The key cycles with period five over the character index, so for example index 6 uses
        // the same key as index 1.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the pooled instance, so equal results share one String.
        return new String(chars).intern();
    }

    PaddingLeftProperty(Class<View> viewClass, Class<Number> valueClass, String name) {
        super(viewClass, valueClass, name);
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return View.class.getMethod(methodName, int.class, int.class, int.class, int.class);
    }

    @Override
    public void setValue(View v, Number value) {
        // Top, right and bottom are read back before the call, so passing 12.7 sets the left
        // padding to 12 and leaves the others as they were.
        v.setPadding(value.intValue(),
                v.getPaddingTop(),
                v.getPaddingRight(),
                v.getPaddingBottom()
        );
    }
}
