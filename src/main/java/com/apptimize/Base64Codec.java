package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The Base64 alphabet and the 3-byte/4-character conversions that Base64OutputStream uses. */
final class Base64Codec {
    private static final byte[] ENCODE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(StandardCharsets.US_ASCII);
    /** Character -> 6-bit value; -5 white space, -1 padding, -9 invalid. */
    private static final byte[] DECODE = new byte[128];

    static {
        Arrays.fill(DECODE, (byte) -9);
        DECODE[' '] = DECODE['\n'] = DECODE['\r'] = DECODE['\t'] = -5;
        DECODE['='] = -1;
        // Alphabet characters are set last, overriding the -9 default, so every value 0-127 has an
        // entry.
        for (int i = 0; i < 64; i++) DECODE[ENCODE[i]] = (byte) i;
    }

    static byte[] getAlphabet(int options) {
        return DECODE;
    }

    /** Encodes n (1-3) bytes of in into the 4 characters of out, padded with '='. */
    static byte[] encodeChunk(byte[] out, byte[] in, int n, int options) {
        // The up to 3 input bytes are packed into 24 bits, first byte highest. Missing bytes count
        // as 0.
        int v = (n > 0 ? (in[0] & 0xff) << 16 : 0) | (n > 1 ? (in[1] & 0xff) << 8 : 0) | (n > 2 ? in[2] & 0xff : 0);
        // Character i is kept while i <= n. One byte gives two characters plus "==", so 0x4D
        // encodes as "TQ==".
        for (int i = 0; i < 4; i++) out[i] = i <= n ? ENCODE[(v >>> (18 - 6 * i)) & 63] : (byte) '=';
        return out;
    }

    /** Decodes 4 characters of src at s into dest at d; returns the number of bytes (1-3). */
    static int decodeChunk(byte[] src, int s, byte[] dest, int d, int options) {
        int v = 0;
        int n = 3;
        for (int i = 0; i < 4; i++) {
            byte c = src[s + i];
            // '=' at position 2 leaves 1 byte, and at position 3 leaves 2. For example, "TQ=="
            // decodes to the single byte 0x4D.
            if (c == '=') n = Math.min(n, i - 1);
            else v |= DECODE[c & 127] << (18 - 6 * i);
        }
        // Takes the top n of the 24 bits, highest byte first.
        for (int i = 0; i < n; i++) dest[d + i] = (byte) (v >>> (16 - 8 * i));
        return n;
    }
}
