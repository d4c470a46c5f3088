/*
 * Collects device-side facts about the host app for the login SDK: its version code and name, a
 * persisted tgid, a colon-separated hex digest of a package's signing certificate, and an
 * HMAC-SHA256 checksum made with the configured partner key. Every lookup catches its own failures
 * and returns "0", "" or null instead of throwing. needsDailyUpdate and recordUpdateTime share the
 * "LS_UPDATE_TIME" preference, storing a day-granular date string. recordUpdateTime writes today's
 * string, which makes needsDailyUpdate false for the rest of that day.
 */
package com.login.nativesso.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.login.nativesso.preferences.PreferenceHelper;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppInfo {
    /**
     * Returns the version code as a string, or "0" if the package cannot be found.
     */
    public static String getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 (P) the long version code is read, which also holds the major version in
            // its upper bits; older releases only have the int field.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? "" + packageInfo.getLongVersionCode() : "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Generates a new tgid through LoginErrors.createTgid when the stored one is null or empty,
     * and saves it under "TGID" before returning it.
     */
    public static String getTgid(Context context) {
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        String tgid = preferences.getTgid(context);
        if (TextUtils.isEmpty(tgid)) {
            String newTgid = LoginErrors.createTgid(context);
            preferences.saveString(context, "TGID", newTgid);
            return newTgid;
        }
        return tgid;
    }

    /**
     * Any failure, including a missing package or an unknown algorithm name, yields "".
     */
    public static String getSignatureHash(Context context, String algorithm, String packageName) {
        try {
            // 64 = PackageManager.GET_SIGNATURES
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, 64).signatures;
            if (signatures.length > 0) {
                // Only the first signer's certificate is hashed; an empty array falls through to
                // "".
                Signature signature = signatures[0];
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(signature.toByteArray());
                byte[] digest = messageDigest.digest();
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    if (sb.length() != 0) {
                        sb.append(":");
                    }
                    // Masking with 255 turns a signed byte into 0–255, so -1 gives "ff" rather
                    // than "ffffffff"; one-digit values are zero-padded, so 0x0A becomes "0a", and
                    // the final result looks like "0A:FF:…".
                    String hexString = Integer.toHexString(b & 255);
                    if (hexString.length() == 1) {
                        sb.append("0");
                    }
                    sb.append(hexString);
                }
                return sb.toString().toUpperCase();
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logDebug("name not found", e.toString());
            return "";
        } catch (NoSuchAlgorithmException e) {
            Logger.logDebug("no such an algorithm", e.toString());
            return "";
        } catch (Exception e) {
            Logger.logDebug("exception", e.toString());
            return "";
        }
    }

    /**
     * Signs the data's bytes with the partner key and returns a map holding "checksum" (Base64 of
     * the MAC) and "keyId" (the partner id), or null on any error. Both the key and the data are
     * encoded with the platform default charset.
     */
    public static Map<String, String> signHmac(String data) {
        // A key that is only whitespace counts as missing, and the method returns null without
        // signing.
        if (TextUtils.isEmpty(SdkConfig.partnerKey.trim())) {
            return null;
        }
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(SdkConfig.partnerKey.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance(secretKeySpec.getAlgorithm());
            mac.init(secretKeySpec);
            byte[] doFinal = mac.doFinal(data.getBytes());
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("checksum", base64Encode(doFinal));
            hashMap.put("keyId", SdkConfig.partnerId);
            return hashMap;
        } catch (NoSuchAlgorithmException e) {
            Logger.logError("error building signature, no such algorithm in device ");
            return null;
        } catch (InvalidKeyException e) {
            Logger.logError("error building signature, invalid key ");
            return null;
        } catch (Exception e) {
            Logger.logError("error building signature, generic exception ");
            return null;
        }
    }

    public static String getSha1Signature(Context context, String packageName) {
        return getSignatureHash(context, "SHA1", packageName);
    }

    /**
     * Returns true only for the app's own package (compared case-insensitively) when the stored
     * date differs from today's. With nothing stored, the default is today's string, so the result
     * stays false until a different day has been recorded.
     */
    public static boolean needsDailyUpdate(Context context, String packageName) {
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        if (packageName.equalsIgnoreCase(context.getPackageName())) {
            // Formatting uses the default locale and time zone, so "today" follows the device
            // clock.
            String format = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
            String savedDate = preferences.getString("LS_UPDATE_TIME", format, context);
            // XOR with true negates the match, so the method returns true when the dates differ.
            return true ^ format.equalsIgnoreCase(savedDate);
        }
        return false;
    }

    public static String base64Encode(byte[] bytes) {
        // 2 = Base64.NO_WRAP
        return Base64.encodeToString(bytes, 2);
    }

    /**
     * Stores today's date in the same format that needsDailyUpdate compares against.
     */
    public static void recordUpdateTime(Context context) {
        PreferenceHelper.getInstance().saveString(context, "LS_UPDATE_TIME", new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
    }
}
