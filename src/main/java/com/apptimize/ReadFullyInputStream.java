/*
 * DataInputStream subclass whose readFully(int) keeps calling read until the requested count is
 * filled. If the total differs from the request, it throws an IOException with a formatted
 * message.
 */
package com.apptimize;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DataInputStream that can read an exact number of bytes in one call.
 */
public class ReadFullyInputStream extends DataInputStream {
    private static final String errorFormat = decode("");

    public ReadFullyInputStream(InputStream in) {
        super(in);
    }

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Allocates size bytes up front. A negative size throws NegativeArraySizeException, and zero
     * returns an empty array without reading.
     */
    public byte[] readFully(int size) throws IOException {
        int debugControl = MessageHandler.debugLevel;
        byte[] byteArray = new byte [size];

        int bytesRead = 0;
        while (bytesRead < size) {
            // A single read may return fewer bytes than asked for, so the offset and the remaining
            // count both advance by what actually arrived.
            int numBytesRead = read(byteArray, bytesRead, (size - bytesRead));
            if (numBytesRead == -1) {
                if (debugControl == 0) {
                    break;
                }
            }
            bytesRead += numBytesRead;
            if (debugControl != 0) {
                break;
            }
        }

        // Make sure we have exactly 'size' bytes. InputStream.read() or InputStream.read(byte[]) won't ensure this.
        if (bytesRead != size) {
            // The format receives the bytes actually read, then the size requested, in that order.
            throw new IOException(String.format(errorFormat, bytesRead, size));
        }

        return byteArray;
    }
}
