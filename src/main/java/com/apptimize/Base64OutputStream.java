package com.apptimize;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link java.io.FilterOutputStream} that encodes or decodes bytes
 * using Base64 encoding.
 * <p/>
 * See {@link Base64Codec} for the underlying conversion.
 */
public class Base64OutputStream extends FilterOutputStream {
    /** Current band of input bytes. */
    private byte[] buffer;
    /** Length of input bytes in one chunk. */
    private int bufferSize;
    /** Current position in our band of input. */
    private int bufferCount;
    /** Are we insert a new line every 76 characters? */
    private boolean breakLines;
    /** Are we encoding (three input bytes per chunk) rather than decoding? */
    private boolean threeByteMode;
    /** Holder for 4 bytes of base 64 characters. */
    private byte[] outputBuffer;
    /** Current length of encoded character. Needed for adding new lines */
    private int lineLength;
    /** Flag that indicates we should not process any input and just pass it along. */
    private boolean suspended;
    /** Options passed to the constructor. */
    private int options;
    private byte[] alphabet;
    private static final String[] errorMessages = { decode(""), decode("") };


    /**
     * Constructs a {@link Base64OutputStream}.
     * <p/>
     * Option bit 1 selects encoding (otherwise the stream decodes),
     * option bit 8 breaks encoded output into lines of 76 characters.
     *
     * @param out     the <tt>java.io.OutputStream</tt> to which data will be written.
     * @param options Specified options.
     */
    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        boolean flag = NamedSupplier.loopFlag;
        this.breakLines = (options & 8) != 0;
        threeByteMode = (options & 1) != 0;
        this.bufferSize = threeByteMode ? 3 : 4;
        this.buffer = new byte[this.bufferSize];
        this.bufferCount = 0;
        this.lineLength = 0;
        this.suspended = false;
        this.outputBuffer = new byte[4];
        this.options = options;
        this.alphabet = Base64Codec.getAlphabet(options);
        if (DebugSettings.enabled) {
            NamedSupplier.loopFlag = !flag;
        }
    }

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * Writes the byte to the output stream after
     * converting to/from Base64 notation.
     * When encoding, bytes are buffered three
     * at a time before the output stream actually
     * gets a write() call.
     * When decoding, bytes are buffered four
     * at a time.
     *
     * @param theByte the byte to write
     * @throws java.io.IOException
     */
    @Override
    public void write(int theByte)
            throws java.io.IOException {
        boolean loopFlag = NamedSupplier.loopFlag;
        // Encoding suspended?
        if (this.suspended) {
            this.out.write(theByte);
            return;
        }

        if (this.threeByteMode) {
            this.buffer[this.bufferCount++] = (byte) theByte;
            if (this.bufferCount < this.bufferSize) {
                return;
            }
            this.out.write(Base64Codec.encodeChunk(this.outputBuffer, this.buffer, this.bufferSize,
                    this.options));

            this.lineLength += 4;
            if (this.breakLines && this.lineLength >= 76) {
                this.out.write('\n');
                this.lineLength = 0;
            }   // end if: end of line

            this.bufferCount = 0;
            if (!loopFlag) {
                return;
            }
        }

        if (this.alphabet[theByte & 127] > -5) {
            this.buffer[this.bufferCount++] = (byte) theByte;
            if (this.bufferCount < this.bufferSize) {
                return;
            }
            // Enough to output.
            int len = Base64Codec.decodeChunk(this.buffer, 0,
                    this.outputBuffer, 0, options);
            this.out.write(this.outputBuffer, 0, len);
            this.bufferCount = 0;
            if (!loopFlag) {
                return;
            }
        }

        if (this.alphabet[theByte & 127] != -5) {
            // Out of bounds value passed
            throw new IOException(errorMessages[1]);
        }
    }   // end write

    @Override
    public void write(byte[] bytesToEncode, int offset, int length) throws IOException {
        boolean loopFlag = NamedSupplier.loopFlag;
        if (this.suspended) {
            this.out.write(bytesToEncode, offset, length);
        } else {
            for (int i = 0; i < length; ++i) {
                this.write(bytesToEncode[offset + i]);
                if (loopFlag) {
                    break;
                }
            }
        }
    }

    /**
     * Pads the buffer without closing the stream.
     *
     * @throws java.io.IOException
     */
    public void flushBuffer() throws java.io.IOException {

        if (this.bufferCount > 0) {
            if (threeByteMode) {
                this.out.write(Base64Codec.encodeChunk(this.outputBuffer, this.buffer, this.bufferCount,
                        options));
                this.bufferCount = 0;
                if (!NamedSupplier.loopFlag) {
                    return;
                }
            }
            throw new IOException(errorMessages[0]);
        }   // end if: something is in buffer
    }   // end flush

    /**
     * Flushes and closes the stream.
     *
     * @throws java.io.IOException
     */
    @Override
    public void close()
            throws java.io.IOException {
        flushBuffer();
        super.close();
        this.buffer = null; // 作为GC辅助
        this.out = null;
    }   // end close
}
