/*
 * Derives a 256-bit AES key from the app's own signing certificate. The digest of the first
 * signature, Base64 encoded, serves as both password and salt for a password-based key factory
 * with 1000 iterations, so an app signed the same way gets the same key on every call. If the
 * signature cannot be read, a constant string is used instead.
 */
package com.ixvevel.np.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SignatureKeyDeriver {


    public static Key deriveKey(final Context context) throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeySpecException {
        byte[] salt = new byte[32];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(salt);
        String signatureHash = getSignatureHashOrDefault(context);
        // Arguments in order: password characters, salt bytes in the platform default charset,
        // 1000 iterations and a 256-bit key length.
        PBEKeySpec pbeKeySpec = new PBEKeySpec(signatureHash.toCharArray(), signatureHash.getBytes(), 1000, 256);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY");
        byte[] bytes = secretKeyFactory.generateSecret(pbeKeySpec).getEncoded();
        // Only the derived bytes are kept, and the result is labelled AES whatever factory
        // produced them.
        return new SecretKeySpec(bytes, "AES");
    }

    private static String getSignatureHashOrDefault(final Context context) {
        String app_signature = computeSignatureHash(context);
        if (app_signature == null) {
            app_signature = "FALLBACK_PASSPHRASE_PLACEHOLDER";
        }
        return app_signature;
    }

    private static String computeSignatureHash(final Context context) {
        try {
            Log.i("getPackageName():", context.getPackageName());
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature counts; when there is none, control falls through to return
            // null.
            if (info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                // "SHA" names SHA-1 in standard Java providers, which gives a 20-byte digest.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which ends the text with a newline, so 20 bytes become
                // 28 characters plus that newline, and all of it goes into the password.
                String key = new String(Base64.encode(md.digest(), 0));
                return key;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        // Every failure is logged and turned into null, which the caller replaces with the
        // constant.
        return null;
    }
}
