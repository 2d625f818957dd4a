/*
 * Reflective property for a TextView's text size. setValue calls setTextSize with
 * TypedValue.COMPLEX_UNIT_PX, so the Float is taken as raw pixels rather than the scaled unit that
 * the one-argument setTextSize applies; 24f gives 24 pixels whatever the font scale. getMethod
 * looks up a TextView method whose int and float parameter types fit the unit-plus-size form used
 * here.
 */
package com.apptimize;

import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;

final class TextSizeProperty extends ReflectiveProperty<Float, TextView> {

    /**
     * Resolved once when the class loads. getMethod uses it with parameter types int and float.
     */
    private final static String methodName = decode("");

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // The key cycles with period five over the character index, so for example index 9 uses
        // the same key as index 4.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the pooled instance, so equal results share one String.
        return new String(chars).intern();
    }

    TextSizeProperty(Class<TextView> viewClass, Class<Float> valueClass, String name) {
        super(viewClass, valueClass, name);
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return TextView.class.getMethod(methodName, int.class, float.class);
    }

    @Override
    public void setValue(TextView view, Float size) {
        // The Float is unboxed for the call, so a null size throws NullPointerException.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
