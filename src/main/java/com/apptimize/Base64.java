/*
 * Encodes a byte array as Base64 text by streaming it through Base64OutputStream into a memory
 * buffer.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Base64 text of bytes, written through Base64OutputStream. */
final class Base64 {
    static String encode(byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The buffer is read only after the try block has closed the stream.
        try (Base64OutputStream out = new Base64OutputStream(bytes, 1)) {
            out.write(data, 0, data.length);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // US-ASCII is enough because Base64 output uses only ASCII characters.
        return new String(bytes.toByteArray(), StandardCharsets.US_ASCII);
    }
}
