/*
 * Maps a numeric type to a CipherProvider: 1 builds an AesCipher and 2 an RsaCipher, each from the
 * given context.
 */
package com.ixvevel.np.security;

import android.content.Context;

import com.ixvevel.np.security.aes.AesCipher;
import com.ixvevel.np.security.rsa.RsaCipher;

public class SecureStorageFactory {

    public static CipherProvider create(Context context, int type) {
        switch (type) {
            case 1:
                return new AesCipher(context);
            case 2:
                return new RsaCipher(context);
            default:
                // Any other value, 0 included, throws an unchecked exception that callers cannot
                // catch by its own type, because that type is private.
                throw new UnsupportedTypeException("Not supported yet.");
        }
    }

    private static class UnsupportedTypeException extends RuntimeException {
        public UnsupportedTypeException(String message) {
            super(message);
        }
    }
}
