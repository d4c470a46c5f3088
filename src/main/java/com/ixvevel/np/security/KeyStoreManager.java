/*
 * Persists keys as Base64 text in a private SharedPreferences file and rebuilds them on load.
 * saveKey writes the encoded key under its name and its algorithm under the name plus "ALGO";
 * loadKey reads both back and makes an AES SecretKeySpec, or an X.509 public key for any other
 * algorithm. One shared instance is built on the first getInstance call, and it also tries to load
 * the Android key store.
 */
package com.ixvevel.np.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.SecretKeySpec;

public class KeyStoreManager {

    private static KeyStoreManager instance;
    private Context context;
    private KeyStore keyStore;
    /**
     * Used as the algorithm when a key name has no stored algorithm entry.
     */
    private String keyAlgorithm = "RSA";

    private KeyStoreManager(Context context) {
        this.context = context;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // A null parameter opens the Android key store without an input stream or password.
            keyStore.load(null);
        } catch (Exception ignored) {
            // the key store is left unloaded if it is unavailable
        }
    }

    public static KeyStoreManager getInstance(final Context context) {
        if (instance == null) {
            // Later calls ignore their context argument; the instance keeps the first one it was
            // given.
            instance = new KeyStoreManager(context);
        }
        return instance;
    }

    private String getStoredAlgorithm(final String key) {
        return getPreferences().getString(key + "ALGO", getDefaultAlgorithm());
    }

    private static PublicKey decodePublicKey(final String key, final String algo) throws GeneralSecurityException {
        byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(algo);
        // Expects the X.509 encoding that getEncoded returns for public keys.
        return keyFactory.generatePublic(x509KeySpec);
    }

    private void saveAlgorithm(final String key, final Key keyType) {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putString(key + "ALGO", keyType.getAlgorithm());
        // commit writes synchronously and returns only after the preference file is updated.
        edit.commit();
    }

    private void storeKey(final String key, final Key encryptedKey) {
        byte[] initialkey = encryptedKey.getEncoded();
        String atIn = new String(Base64.encode(initialkey, Base64.NO_WRAP));
        SharedPreferences preferences = getPreferences();
        preferences.edit().putString(key, atIn).commit();
    }

    public String getDefaultAlgorithm() {
        return keyAlgorithm;
    }

    public Key loadKey(final String key) throws Exception {
        SharedPreferences preferences = getPreferences();
        if (preferences.contains(key)) {
            // The comparison ignores case, so a stored "aes" also yields a secret key.
            if (getStoredAlgorithm(key).equalsIgnoreCase("AES")) {
                return new SecretKeySpec(Base64.decode(preferences.getString(key, ""), Base64.NO_WRAP), "AES");
            } else {
                PublicKey publicKey = decodePublicKey(preferences.getString(key, ""), getStoredAlgorithm(key));
                return publicKey;
            }


        } else {
            // A name that was never saved gives null rather than an exception.
            return null;
        }

    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("TILKeyStore", Context.MODE_PRIVATE);
    }

    public void saveKey(String key, Key encryptedKey) {
        // The key is written before its algorithm; loadKey checks only the key entry, so if the
        // algorithm entry is missing it falls back to the default algorithm.
        storeKey(key, encryptedKey);
        saveAlgorithm(key, encryptedKey);
    }
}
