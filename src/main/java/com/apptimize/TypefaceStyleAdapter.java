/*
 * Reads and writes a TextView's text style as one of Typeface's style ints. setValue keeps the
 * current typeface and changes only the style through setTypeface(Typeface, int). getValue works
 * the style out from the typeface and from the paint's fake-bold and skew settings. getMethod
 * looks up a public TextView method taking a Typeface and an int, under a name decoded when the
 * class loads.
 */
package com.apptimize;

import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.reflect.Method;

public class TypefaceStyleAdapter implements Accessor<Integer, TextView> {
    private static final String methodName;

    // Decodes the XOR-encoded method name.
    static {
        char[] decodedChar = "".toCharArray();
        // Each character is XORed with a key picked by its position modulo 5, repeating every five
        // characters.
        for (int i = 0; i < decodedChar.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 8;
                    break;
            }
            decodedChar[i] = (char) (decodedChar[i] ^ key);
        }

        methodName = (new String(decodedChar).intern());
    }

    @Override
    public Class<TextView> getValueType() {
        return TextView.class;
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return TextView.class.getMethod(methodName, Typeface.class, int.class);
    }

    @Override
    public void setValue(TextView target, Integer value) {
        Typeface currentTypeface = target.getTypeface();
        // Passing the current typeface keeps the font and swaps only the style; a null value fails
        // when it is unboxed.
        target.setTypeface(currentTypeface, value);
    }

    @Override
    public Integer getValue(TextView target) {
        return computeStyle(target);
    }

    private static int computeStyle(TextView target) {
        final Typeface typeface = target.getTypeface();
        // Without a typeface the style is reported as NORMAL.
        if (typeface == null) {
            return Typeface.NORMAL;
        }

        // The paint is checked too, since bold or italic can be drawn through fake bold or text
        // skew rather than the typeface itself; for example, a plain typeface with fake bold on
        // and skew -0.25 yields BOLD_ITALIC.
        final boolean bold = typeface.isBold() || target.getPaint().isFakeBoldText();
        final boolean italic = typeface.isItalic() || target.getPaint().getTextSkewX() != 0;
        if (bold || italic) {
            if (bold && !italic) {
                return Typeface.BOLD;
            } else if (!bold && italic) {
                return Typeface.ITALIC;
            } else {
                return Typeface.BOLD_ITALIC;
            }
        } else {
            return Typeface.NORMAL;
        }
    }
}
