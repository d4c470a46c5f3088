/*
 * Turns a base64 payload into text by AES/CBC decryption with PKCS5 padding, keyed by the UTF-8
 * bytes of the given string.
 */
package in.slike.player.v3core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Decrypts the cue payloads of a stream: base64 text, AES-128 (CBC) with the stream's key. */
public class SlikeMCrypt {
    private final byte[] key;

    public SlikeMCrypt(String key) {
        this.key = key.getBytes(StandardCharsets.UTF_8);
    }

    public String getTexty(String payload) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The same bytes serve as key and IV, and a CBC IV must be 16 bytes, so a key that is
            // not 16 bytes in UTF-8 makes init throw.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return new String(cipher.doFinal(Base64.decode(payload, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
