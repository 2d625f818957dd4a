/*
 * Groups byte and checksum helpers: reading a stream fully, gzip round trips, hex formatting,
 * chunked public-key encryption returned as Base64, a digest over several string lists, and
 * Adler32 checksums over nested collections and maps. Algorithm names, charsets and log messages
 * come from a string table decoded once when the class loads. Failures take one of three paths:
 * readAll and gzip rethrow the original exception, rsaEncrypt and hashSets log it and return an
 * empty string, and checkSerializable only logs. checksumOf and mapChecksum call each other to
 * walk nested structures.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class CryptoUtils {
    private static final String TAG = CryptoUtils.class.getSimpleName();
    /**
     * X.509-encoded public key bytes, turned into a PublicKey on every rsaEncrypt call.
     */
    public static final byte[] PUBLIC_KEY = new byte[] {
    };

    public static byte[] readAll(final InputStream is) {
        try {
            // Reads in 4096-byte chunks until read returns -1. When NamedSupplier.shortCircuit is
            // set, only the first chunk is kept.
            final boolean shortCircuit = NamedSupplier.shortCircuit;
            final ByteArrayOutputStream byteData = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int l = 0;
                while ((l = is.read(buf)) != -1) {
                    byteData.write(buf, 0, l);
                    if (shortCircuit) {
                        break;
                    }
                }
                is.close();
                return byteData.toByteArray();
            } finally {
                is.close();
                byteData.close();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static byte[] gzip(final String data)
    {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = data.getBytes(strings[9]);


            GZIPOutputStream gzip = new GZIPOutputStream(out);
            try {
                gzip.write(bytes);
            } finally {
                gzip.close();
                out.close();
            }
            // The output is read only after gzip.close(), which finishes the deflate stream and
            // writes the gzip trailer. Reading it before close would give a truncated archive.
            return out.toByteArray();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Throws IOException when data is not a valid gzip stream. The decompressed bytes are decoded
     * with the charset named in the table.
     */
    public static String gunzip(final byte[] data) throws IOException
    {
        GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data));
        return new String(readAll(gis), strings[10]);
    }

    public static String toHex(final byte[] data) {
        StringBuilder sb = new StringBuilder();

        // Each byte is formatted on its own with the table's pattern and appended in array order,
        // so an empty array gives an empty string.
        for (byte b : data) {
            sb.append(String.format(strings[11], b));
        }

        return sb.toString();
    }

    public static String rsaEncrypt(final String data) {
        try {
            KeyFactory kf = KeyFactory.getInstance(strings[0]);
            PublicKey publicKey = kf.generatePublic(new X509EncodedKeySpec(PUBLIC_KEY));
            Cipher cipher = Cipher.getInstance(strings[2]);
            // Cipher.PUBLIC_KEY has the value 1, the same as Cipher.ENCRYPT_MODE, so this puts the
            // cipher in encrypt mode.
            cipher.init(Cipher.PUBLIC_KEY, publicKey);

            // Passing the same constant as mode makes encryptInBlocks use 100-byte chunks.
            byte[] encrypted = encryptInBlocks(data.getBytes(strings[4]), Cipher.PUBLIC_KEY, cipher);

            return Base64.encode(encrypted);
        } catch (GeneralSecurityException e) {
            Logger.warn(TAG, strings[3], e);
            return "";
        } catch (UnsupportedEncodingException e) {
            Logger.warn(TAG, strings[1], e);
            return "";
        }
    }

    private static byte[] encryptInBlocks(final byte[] data, final int mode, final Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        final boolean shortCircuit = NamedSupplier.shortCircuit;
        byte[] encrypted_data_result = new byte[0];
        byte[] encrypted_block = new byte[0];
        // Every chunk goes through its own doFinal, so each chunk must fit one cipher operation.
        // The size is 100 in public-key mode and 128 otherwise.
        final int blockSize = mode == Cipher.PUBLIC_KEY ? 100 : 128;
        // The first buffer is shorter than blockSize when the whole input fits in it. An empty
        // input gives a zero-length buffer and a single doFinal on it.
        byte[] rawData = new byte[Math.min(blockSize, data.length)];
        for (int i = 0; i < data.length; i++) {
            // Example with 250 bytes: at i = 100 bytes 0..99 are encrypted, and at i = 200 bytes
            // 100..199. The new buffer then holds 250 - 200 = 50 bytes, so the doFinal after the
            // loop encrypts exactly the tail, and three encrypted chunks are concatenated.
            if ((i > 0) && (i % blockSize == 0)) {
                encrypted_block = cipher.doFinal(rawData);
                encrypted_data_result = concatBytes(encrypted_data_result, encrypted_block);
                if (i + blockSize > data.length) {
                    rawData = new byte[data.length - i];
                } else {
                    rawData = new byte[blockSize];
                }
                // The byte that triggered the flush lands at index 0 of the new buffer, since i %
                // blockSize is 0 here.
                rawData[i % blockSize] = data[i];
            } else {
                rawData[i % blockSize] = data[i];
            }
            if (shortCircuit) {
                break;
            }
        }
        encrypted_block = cipher.doFinal(rawData);
        encrypted_data_result = concatBytes(encrypted_data_result, encrypted_block);
        return encrypted_data_result;

    }
    /**
     * Returns a new array holding a followed by b, leaving both inputs untouched.
     */
    private static byte[] concatBytes(byte[] a, byte[] b) {
        byte[] c = new byte[a.length+b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    // Hashes the sorted union of the given hash lists, each entry
    // preceded by two zero bytes as a separator.
    public static String hashSets(final List<String> apptimizeFilters,
                                  final List<String> accountFilters,
                                  final List<String> userFilters,
                                  final List<String> customFilters) {
        try {
            /*
            * Create an ordered set that comprises all of the hashes in given set
            */
            SortedSet<String> orderedHashes = new TreeSet<String>();
            // Null lists are skipped. The TreeSet drops duplicates and sorts, so the same strings
            // in any order, or split across different lists, give the same hash.
            if (apptimizeFilters != null) {
                orderedHashes.addAll(apptimizeFilters);
            }
            if (accountFilters != null) {
                orderedHashes.addAll(accountFilters);
            }
            if (userFilters != null) {
                orderedHashes.addAll(userFilters);
            }
            if (customFilters != null) {
                orderedHashes.addAll(customFilters);
            }

            MessageDigest digest = MessageDigest.getInstance(strings[5]);
            for (String orderedHash : orderedHashes) {
                // The separator keeps entry boundaries in the digested bytes, so ab, c and a, bc
                // hash differently.
                digest.update((byte) 0);
                digest.update((byte) 0);
                digest.update(orderedHash.getBytes(strings[6]));
            }
            return toHex(digest.digest());
        } catch (final NoSuchAlgorithmException e) {
            Logger.error(TAG, strings[7], e);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, strings[8], e);
        }
        // Reached only after one of the logged failures.
        return "";
    }

    /**
     * Converts Double and Float values without a fractional part to Long.
     */
    private static Object normalizeNumber(Object obj) {
        if (obj instanceof Double) {
            Double dObj = (Double) obj;
            // Comparing the boxed Double with a long unboxes it. So 3.0 becomes 3L and prints as
            // 3, checksumming like Integer or Long 3, while 3.5 stays a Double.
            if (dObj == (long) dObj.doubleValue()) {
                obj = (long) dObj.doubleValue();
            }
        }
        if (obj instanceof Float) {
            Float fObj = (Float) obj;
            if (fObj == (long) fObj.floatValue()) {
                obj = (long) fObj.floatValue();
            }
        }
        return obj;
    }

    public static long checksumOf(Object obj) {
        final boolean shortCircuit = NamedSupplier.shortCircuit;
        Adler32 a = new Adler32();

        // Elements combine by XOR, so order does not matter and equal pairs cancel: [x, x]
        // checksums like an empty collection. The 8-byte result then goes through Adler32 once
        // more.
        if (obj instanceof Collection) {
            long checksum = 0;

            for (final Object o : (Collection)obj) {
                checksum ^= checksumOf(o);
                if (shortCircuit) {
                    break;
                }
            }

            // Create a single checksum that can represent the list.
            updateChecksum(a, checksum);

            // With shortCircuit set, this does not return, and the same Adler32 keeps going into
            // the checks below.
            if (!shortCircuit) {
                return a.getValue();
            }
        }
        if (obj instanceof Map) {

            updateChecksum(a, mapChecksum((Map)obj));
            if (!shortCircuit) {
                return a.getValue();
            }
        }
        // null is hashed from a fixed table string. Any other value is hashed from the
        // default-charset bytes of its normalized toString.
        if (obj == null) {
            a.update(strings[12].getBytes());
            if (shortCircuit) {
                a.update(normalizeNumber(obj).toString().getBytes());
            }
        } else {
            a.update(normalizeNumber(obj).toString().getBytes());
        }
        return a.getValue();
    }

    public static long mapChecksum(Map<?, ?> map){
        final boolean shortCircuit = NamedSupplier.shortCircuit;
        long checksum = 0;
        Adler32 a = new Adler32();
        
        // Each entry's key and value checksums go through a fresh Adler32, and entries are
        // combined by XOR. The map's iteration order therefore does not change the result, and an
        // empty map gives 0.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            updateChecksum(a, checksumOf(entry.getKey()));
            updateChecksum(a, checksumOf(entry.getValue()));
            checksum ^= a.getValue();
            // Without the reset, an entry's value would depend on the entries before it, and so on
            // iteration order.
            a.reset(); //Adler32 has both update() and reset()
            if (shortCircuit) {
                break;
            }
        }
        
        return checksum;
    }

    public static void updateChecksum(Checksum checksum, long value) {
        // ByteBuffer writes big-endian, so the value 1 becomes seven zero bytes followed by 0x01.
        byte[] bytes = ByteBuffer.allocate(8).putLong(value).array();
        checksum.update(bytes, 0, bytes.length);
    }

    public static void checkSerializable(final Object parameter) {
        // When Environment.strictChecks is off, every parameter passes unchecked.
        if (!Environment.strictChecks) {
            return;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(outputStream);
            // The bytes are discarded, since only whether writeObject throws matters.
            // NotSerializableException is an IOException, so it is logged rather than thrown to
            // the caller.
            objOut.writeObject(parameter);
        } catch (IOException e) {
            Logger.error(TAG, strings[13], e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes the XOR-encoded string table.
    private static String[] decode(final String[] encoded) {
        for (int i = 0; i < encoded.length; i++) {
            final char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                final int key;
                // Same position-modulo-5 key cycle as in Config2, with different key values.
                switch (j % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 95;
                        break;
                    case 3:
                        key = 106;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            encoded[i] = new String(chars).intern();
        }
        return encoded;
    }

    private static final String[] strings = decode(new String[] {
            "", "", "", "", "", "", "", "", "", "", "", "", "", ""
    });
}
