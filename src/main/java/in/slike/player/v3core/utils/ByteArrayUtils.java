/*
 * Static helpers for byte arrays used as ordered keys: unsigned comparison, little-endian 8-byte
 * long coding, prefix increment, search-and-replace, split and join, escaping for display, and
 * reading a raw resource as UTF-8 text. The public replace first calls the package-private replace
 * with a null buffer to measure the result, then again to fill a buffer of that size. split and
 * join are inverses for the same separator.
 */
package in.slike.player.v3core.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayUtils {
    private ByteArrayUtils() {}

    /**
     * Bytes compare as 0 to 255. For example, 0x80 against 0x01 gives 1, though the signed values
     * are -128 and 1. When one array is a prefix of the other, the shorter sorts first, so {1}
     * against {1,2} gives -1.
     */
    public static int compareUnsigned(byte[] key1, byte[] key2) {
        for (int i = 0; i < key1.length && i < key2.length; i++) {
            if (key1[i] != key2[i]) return ((key1[i] & 0xff) >= (key2[i] & 0xff)) ? 1 : -1;
        }
        if (key1.length == key2.length) return 0;
        return key1.length >= key2.length ? 1 : -1;
    }

    /**
     * Reads exactly eight bytes in little-endian order, the inverse of encodeInt. For example,
     * encodeInt(1) gives {1,0,0,0,0,0,0,0}.
     */
    public static long decodeInt(byte[] buffer) {
        if (buffer.length != 8) {
            throw new IllegalArgumentException("Source array must be of length 8");
        }
        return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    public static byte[] encodeInt(long value) {
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(value);
        return buffer.array();
    }

    /**
     * Returns null if the resource is missing, a read fails, or UTF-8 decoding is unsupported.
     * Errors while closing the streams are ignored.
     */
    public static String getStringFromRawRes(Context context, int resourceId) {
        InputStream inputStream;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                inputStream.close();
                outputStream.close();

            } catch (IOException e) {
            }
        }
        try {
            return outputStream.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * A null or empty list gives an empty array, and null glue counts as empty. Glue goes only
     * between elements, so the length is the sum of the parts plus gl*(n-1). For example, glue {0}
     * with {1,2}, {}, {3} gives {1,2,0,0,3}.
     */
    public static byte[] join(byte[] glue, List<byte[]> bits) {
        if (bits == null) return new byte[0];

        int sl = bits.size();
        if (sl == 0) return new byte[0];

        if (glue == null) glue = new byte[0];
        int gl = glue.length;

        int resultLength = 0;
        for (byte[] b : bits) resultLength += b.length;
        resultLength += gl * (sl-1);
        byte[] result = new byte[resultLength];

        int i = 0, pos = 0;
        for (byte[] b : bits) {
            int bl = b.length;
            if (bl > 0) {
                System.arraycopy(b, 0, result, pos, bl);
                pos += bl;
            }
            if (i < sl - 1 && gl > 0) {
                System.arraycopy(glue, 0, result, pos, gl);
                pos += gl;
            }
            i++;
        }
        return result;
    }

    static int nullCount(byte[] bytes) {
        int count = 0;
        for (int i = 0; i < bytes.length; i++)
            if (bytes[i] == 0) count++;
        return count;
    }

    /**
     * Bytes below 0x20 (which includes every negative byte) and 0x7f are written as \x plus two
     * hex digits, and a backslash is doubled. A newline therefore becomes \x0a.
     */
    public static String printable(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            byte aByte = bytes[i];
            if (aByte < 0x20 || aByte >= 0x7f || aByte == 0x5c) { // 0x5c = backslash
                if (aByte == 0x5c) sb.append("\\\\");
                else sb.append(String.format("\\x%02x", aByte));
            }
            else
                sb.append((char) aByte);
        }
        return sb.toString();
    }

    /**
     * A null src matches only a null match, and only at start 0. Otherwise start must lie inside
     * src, even for an empty match. A match that would run past the end returns false rather than
     * throwing.
     */
    static boolean regionEquals(byte[] src, int start, byte[] match) {
        if (src == null) {
            if (start != 0) throw new IllegalArgumentException("start index after end of src");
            if (match == null) return true;
            return false;
        }

        if (match == null) return false;
        if (start >= src.length) throw new IllegalArgumentException("start index after end of src");
        if (src.length < (start + match.length)) return false;

        for (int i = 0; i < match.length; i++) {
            if (match[i] != src[start + i]) return false;
        }
        return true;
    }

    public static byte[] replace(byte[] src, byte[] match, byte[] replacement) {
        if (src == null) return null;
        return replace(src, 0, src.length, match, replacement);
    }

    /**
     * Returns a copy without the trailing run of c. An array made entirely of c becomes empty.
     */
    static byte[] rstrip(byte[] src, byte c) {
        int i = src.length-1;
        while (i >= 0 && src[i] == c) i--;
        return Arrays.copyOfRange(src, 0, i+1);
    }

    public static List<byte[]> split(byte[] src, byte[] separator) {
        return split(src, 0, src.length, separator);
    }

    public static boolean startsWith(byte[] array, byte[] prefix) {
        if (array.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) {
            if (prefix[i] != array[i]) return false;
        }
        return true;
    }

    /**
     * Gives the smallest key greater than every key that begins with prefix. Trailing 0xff bytes
     * are dropped, then the last byte is raised by one, so {1,0xff} becomes {2}. That byte cannot
     * overflow, because it is no longer 0xff.
     */
    public static byte[] strinc(byte[] prefix) {
        byte[] result = rstrip(prefix, (byte) 0xff);
        if (result.length == 0) throw new IllegalArgumentException("No key beyond supplied prefix");
        result[result.length-1]++;
        return result;
    }

    /**
     * A null replacement deletes every match. When the replacement has the match's length, the
     * result has the input's length and the counting pass is skipped.
     */
    public static byte[] replace(byte[] src, int start, int len, byte[] match, byte[] replacement) {
        if (start < 0 || start > src.length) throw new IllegalArgumentException("Invalid offset for array pattern replacement");
        if (len < 0 || start + len > src.length) throw new IllegalArgumentException("Invalid length for array pattern replacement");

        if (match == null || match.length == 0) {
            return Arrays.copyOfRange(src, start, start+len);
        }

        ByteBuffer destBuffer;
        if (replacement != null && replacement.length == match.length) { // simplified case
            destBuffer = ByteBuffer.allocate(len);
        } else {
            int sizeNeeded = replace(src, start, len, match, replacement, null);
            // Each match changes the size by the same nonzero amount, so an unchanged size means
            // no match was found and a plain copy of the range is enough.
            if (sizeNeeded == len) {
                return Arrays.copyOfRange(src, start, start+len);
            }
            destBuffer = ByteBuffer.allocate(sizeNeeded);
        }
        replace(src, start, len, match, replacement, destBuffer);
        return destBuffer.array();
    }

    /**
     * Scans the range and cuts at every separator. Adjacent separators give empty pieces, and a
     * trailing separator gives a trailing empty piece. For example, {1,0,2,0} split on {0} gives
     * {1}, {2}, {}.
     */
    public static List<byte[]> split(byte[] src, int start, int len, byte[] separator) {
        List<byte[]> result = new LinkedList<>();
        int fragmentStart = start;
        int offset = start;
        while (offset <= (start + len) - separator.length) {
            if (regionEquals(src, offset, separator)) {
                result.add(Arrays.copyOfRange(src, fragmentStart, offset));
                fragmentStart = offset + separator.length;
                offset = fragmentStart;
            } else {
                offset++;
            }
        }
        if (fragmentStart == start + len) {
            result.add(new byte[0]); // Add a terminal empty string so join(split(src, 'x'), 'x') = src
        } else {
            result.add(Arrays.copyOfRange(src, fragmentStart, start + len));
        }
        return result;
    }

    public static byte[] join(byte[] glue, byte[]... bits) {
        return join(glue, Arrays.asList(bits));
    }

    /**
     * With a null destBuffer it only counts the result length; otherwise it also writes the
     * result. Matches are found from left to right and do not overlap. For example, {1,1,1} with
     * match {1,1} and replacement {9} gives {9,1}, length 2.
     */
    static int replace(byte[] src, int start, int len, byte[] match, byte[] replacement, ByteBuffer destBuffer) {
        if (match == null || match.length == 0) {
            if (destBuffer != null) {
                destBuffer.put(src, start, len);
            }
            return len;
        }

        int destLen = 0;
        int fragmentStart = start;
        int replacementLen;
        byte firstByte = match[0];
        if (replacement == null) {
            replacementLen = 0;
        } else {
            replacementLen = replacement.length;
        }

        int pos = start;
        while (pos < start + len) {
            // The cheap first-byte test runs before the full region check, and a match that would
            // cross the end of the range is skipped.
            if (src[pos] != firstByte || pos + match.length > start + len || ! regionEquals(src, pos, match)) {
                pos++;
                continue;
            }

            if (destBuffer != null) {
                destBuffer.put(src, fragmentStart, pos - fragmentStart);
                if (replacement != null) {
                    destBuffer.put(replacement);
                }
            }
            destLen += pos - fragmentStart + replacementLen;
            fragmentStart = pos + match.length;
            pos = fragmentStart;
        }
        // The loop ends with pos at start+len, so this adds the tail after the last match.
        destLen += pos - fragmentStart;
        if (destBuffer != null) {
            destBuffer.put(src, fragmentStart, pos - fragmentStart);
        }
        return destLen;
    }
}
