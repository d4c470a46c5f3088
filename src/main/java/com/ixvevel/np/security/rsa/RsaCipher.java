/*
 * Encrypts and decrypts text with RSA through a javax.crypto Cipher, carrying the ciphertext as an
 * uppercase hex string. encrypt and decrypt convert between text and bytes and call encryptBytes
 * or decryptBytes, which lazily build one cached Cipher per direction. A cached cipher is rebuilt
 * only when a different Key object is passed, and its transformation comes from getAlias at that
 * moment, defaulting to RSA/ECB/NoPadding.
 */
package com.ixvevel.np.security.rsa;

import android.content.Context;
import android.text.TextUtils;

import com.ixvevel.np.security.CipherProvider;

import java.security.Key;

import javax.crypto.Cipher;

public class RsaCipher extends CipherProvider {

    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;
    private Key publicKey;
    private Key privateKey;

    public RsaCipher(Context context) {
        super(context);
    }

    /**
     * Masks each byte with 0xFF so negative bytes give two digits, and pads single digits with a
     * zero; e.g. {10, -1} gives "0a" and "ff", then "0AFF".
     */
    public static String toHexString(byte[] block) {
        String result = "";
        for (int i = 0; i < block.length; i++) {
            String tmpKey = Integer.toHexString(block[i] & 0xFF);
            if (tmpKey.length() == 1) {
                result += "0" + tmpKey;
            } else {
                result += tmpKey;
            }
        }
        return result.toUpperCase();
    }

    public static byte[] fromHexString(byte[] block) {


        // Input is ASCII hex, two characters per byte, e.g. "0AFF" gives {10, -1}; odd lengths are
        // rejected here, and non-hex pairs make parseInt throw NumberFormatException.
        if (block.length % 2 != 0) {
            throw new IllegalArgumentException("Whoops");
        }

        final byte[] result = new byte[block.length / 2];
        for (int i = 0; i < block.length; i += 2) {
            String tmp = new String(block, i, 2);
            result[i / 2] = (byte) Integer.parseInt(tmp, 16);
        }

        return result;
    }

    private void initDecryptCipher(Key privateKey) throws Exception {
        // Compares by reference, so an equal but distinct key object still rebuilds the cipher,
        // while the same object reuses the cached one.
        if (this.privateKey != privateKey) {
            this.privateKey = privateKey;
            decryptCipher = Cipher.getInstance(getAlias());
            decryptCipher.init(Cipher.DECRYPT_MODE, this.privateKey);
        }
    }

    private void initEncryptCipher(Key publicKey) throws Exception {
        if (this.publicKey != publicKey) {
            this.publicKey = publicKey;
            encryptCipher = Cipher.getInstance(getAlias());
            encryptCipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
        }
    }

    @Override
    public String encrypt(String sourceText, Key key) throws Exception {
        return toHexString(encryptBytes(sourceText.getBytes(), key));
    }

    @Override
    public String decrypt(String clearText, Key key) throws Exception {
        // The argument is the hex form produced by encrypt; the text conversion on both sides uses
        // the platform default charset.
        return new String(decryptBytes(fromHexString(clearText.getBytes()), key));
    }

    @Override
    public String getAlias() {
        if (TextUtils.isEmpty(super.getAlias())) {
            return "RSA/ECB/NoPadding";
        }
        return super.getAlias();
    }

    public byte[] decryptBytes(byte[] encryptBuffer, Key privateKey) throws Exception {
        initDecryptCipher(privateKey);
        return decryptCipher.doFinal(encryptBuffer);
    }

    public byte[] encryptBytes(byte[] clearTextBuffer, Key publicKey) throws Exception {
        initEncryptCipher(publicKey);
        return encryptCipher.doFinal(clearTextBuffer);
    }

}
