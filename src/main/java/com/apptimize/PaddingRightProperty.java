/*
 * Reflective property that changes only a View's right padding. setValue reads the current left,
 * top and bottom padding and passes them back with the new right value, so the other three sides
 * are kept. The Number is truncated by intValue() and must not be null. getMethod looks up a
 * method on View with four int parameters by the stored name. It does not use the name
 * ReflectiveProperty would derive.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class PaddingRightProperty extends ReflectiveProperty<Number, View> {

    /**
     * Resolved once when the class loads. getMethod uses it with four int parameter types.
     */
    private final static String methodName = decode("");

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // The key cycles with period five over the character index, so for example index 7 uses
        // the same key as index 2.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the pooled instance, so equal results share one String.
        return new String(chars).intern();
    }

    PaddingRightProperty(Class<View> viewClass, Class<Number> valueClass, String name) {
        super(viewClass, valueClass, name);
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return View.class.getMethod(methodName, int.class, int.class, int.class, int.class);
    }

    @Override
    public void setValue(View v, Number value) {
        // The new value goes in the third argument position. For example, 8.9 sets the right
        // padding to 8 while left, top and bottom keep their current values.
        v.setPadding(v.getPaddingLeft(),
                     v.getPaddingTop(),
                     value.intValue(),
                     v.getPaddingBottom()
        );
    }
}
