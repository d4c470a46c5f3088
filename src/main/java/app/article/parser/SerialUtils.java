/*
 * Turns Serializable objects into GZIP-compressed Java serialization bytes and back again;
 * serialize and deserialize are a matched pair. decodeObject instead reads uncompressed serialized
 * bytes from letter-encoded text, so its input is not serialize output.
 */
package app.article.parser;

import android.text.TextUtils;

import com.ixvevel.np.nplogger.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SerialUtils {

    public static byte[] serialize(Serializable value) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
        ObjectOutputStream objectOut = new ObjectOutputStream(gzipOut);
        objectOut.writeObject(value);
        gzipOut.flush();
        // Closing the object stream also closes the GZIP stream, which writes its trailer.
        // toByteArray runs after this so the bytes are complete.
        objectOut.close();
        return baos.toByteArray();
    }

    public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {

        // The bytes must be GZIP data, as produced by serialize.
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        GZIPInputStream gzipIn = new GZIPInputStream(bais);
        ObjectInputStream objectIn = new ObjectInputStream(gzipIn);
        return objectIn.readObject();
    }

    // Each byte is encoded as two chars 'a'..'p', high nibble first
    public static byte[] hexToBytes(String hex) {
        // Example: "bc" gives the single byte 0x12.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte) ((hex.charAt(i) - 97) << 4);
            bytes[i / 2] += (hex.charAt(i + 1) - 97);
        }
        return bytes;
    }

    public static Object decodeObject(String base64Text) {
        if (TextUtils.isEmpty(base64Text)) {
            return null;
        }
        Object object = null;
        try {
            // The text is decoded with hexToBytes, not Base64, and is read without GZIP. Empty
            // input or any failure gives null, and failures are logged.
            byte[] byteArray = hexToBytes(base64Text);
            ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
            ObjectInputStream ois = new ObjectInputStream(bais);
            object = ois.readObject();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return object;
    }
}
