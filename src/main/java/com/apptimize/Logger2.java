/*
 * Logging front end that sends each message to a Channel, together with a fixed decoded tag and
 * the context from a ContextProvider.
 */
package com.apptimize;

public class Logger2 {
    /**
     * Decoded once at class load, XORing each char with one of the five keys below, chosen by
     * index mod 5.
     */
    private static final String tag = decode("");
    static final String simpleName = Logger2.class.getSimpleName();
    private ContextProvider provider;
    private Channel sink;

    /**
     * Reverses the XOR encoding of the string constant above.
     */
    private static String decode(String encoded) {
        char[] code = encoded.toCharArray();
        for (int i = 0; i < code.length; i++) {
            int smallKey;
            switch (i % 5) {
                case 0:
                    smallKey = 6;
                    break;
                case 1:
                    smallKey = 98;
                    break;
                case 2:
                    smallKey = 30;
                    break;
                case 3:
                    smallKey = 35;
                    break;
                default:
                    smallKey = 41;
                    break;
            }
            code[i] = (char) (code[i] ^ smallKey);
        }
        return new String(code).intern();
    }

    Logger2(ContextProvider provider, Channel sink) {
        this.provider = provider;
        this.sink = sink;
    }

    public void log(String format, Object... args) {
        // The format and the varargs array travel as a two-element array, so args stays nested and
        // formatting is left to the sink. The provider is queried again on every call.
        sink.call(tag, provider.getContext(), new Object[]{format, args});
    }
}
