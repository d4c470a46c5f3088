package com.ixvevel.np.baseutils.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvevel.np.baseutils.R;
import com.ixvevel.np.baseutils.prefs.PreferenceHelper;
import com.ixvevel.np.nplogger.AppLogger;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class AppUtils {
    private static final String KEY_ENCRYPTED_DEVICE_ID = "key_encrypted_device_id";

    /**
     * Any exception from the settings lookup yields an empty string rather than propagating.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Android ID is appended, so the key depends on that ID as well as the model.
     */
    public static String getDeviceModelKey(Context context) {
        // Example: model "M1" with Android ID "abc" gives "M1_abc"; if the ID lookup threw, the
        // key is just "M1_".
        String prefix = Build.MODEL + "_";
        return prefix + getAndroidId(context);
    }

    /**
     * Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so each byte
     * becomes exactly two digits: 0x0a gives 266, "10a", then "0a"; -1 masks to 255, gives 511,
     * "1ff", then "ff".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(Integer.toString((b & 0x000000ff) + 0x00000100, 16).substring(1));
        return sb.toString().toLowerCase();
    }

    /**
     * PKCS#1 v1.5 encryption pads with random bytes, so encrypting the same key twice gives
     * different strings; the cached value is what keeps the ID stable across calls. On failure
     * nothing is stored and "" is returned, so the next call tries again.
     */
    public static String getEncryptedDeviceId(Context context) {
        String androidId = getDeviceModelKey(context);
        SharedPreferences sharedPreferences = PreferenceHelper.getAppPreferences(context);
        String encrypted_device_id = sharedPreferences.getString(KEY_ENCRYPTED_DEVICE_ID, "");
        // If the ID has already been generated, return it
        if (!TextUtils.isEmpty(encrypted_device_id)) {
            return encrypted_device_id;
        }

        try {
            // getBytes uses the platform default charset; PKCS#1 padding limits input to the
            // modulus length minus 11 bytes, and a longer key makes doFinal throw into the catch
            // below.
            byte[] bytes = androidId.getBytes();
            // Build the RSA public key
            PublicKey key = buildRsaPublicKey(
                    new BigInteger("98934414844637753265523060404905914897364188981397020156787059139491561977644707854217953723399628056245147242783145399191825066862405032912850067799741009565571204625193735194032719020574252370061308430724643920598928163285475046425273527905192455461381916818133569129208969945626625522173997634375727595463"),
                    new BigInteger("65537"));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            String enc = toHex(cipher.doFinal(bytes));
            sharedPreferences.edit().putString(KEY_ENCRYPTED_DEVICE_ID, enc).apply();
            return enc;
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return "";
    }

    public static String getPlayStoreUrl(Context context) {
        if (context == null) return "";
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Returns null when the spec is rejected or RSA is unavailable; getEncryptedDeviceId then
     * fails at cipher.init and returns "".
     */
    private static PublicKey buildRsaPublicKey(BigInteger modulus,
                                               BigInteger publicExponent) {
        try {
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus,
                    publicExponent);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return factory.generatePublic(publicKeySpec);
        } catch (InvalidKeySpecException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Resolution order: the value stored under "asource", then the np_preburn_brand resource,
     * which is saved to "asource" for later calls, then the "install_referrer" preference, which
     * is returned but not copied and may be null.
     */
    public static String getAppSource(Context context) {
        if (context == null) {
            return null;
        }
        String source = null;

        SharedPreferences preferences = PreferenceHelper
                .getAppPreferences(context);

        source = preferences.getString("asource", null);

        if (!TextUtils.isEmpty(source))
            return source;

        source = context.getResources().getString(R.string.np_preburn_brand);
        if (!TextUtils.isEmpty(source)) {
            preferences.edit()
                    .putString("asource", source)
                    .apply();
        } else {
            source = preferences.getString("install_referrer", null);
        }

        return source;

    }

    public static String getVersionCodeString(Context context) {
        return String.valueOf(getVersionCode(context));
    }

    /**
     * Falls back to 1000 only on NameNotFoundException; other exceptions propagate.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.printException(e);
        }
        return 1000;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.printException(e);
        }
        return "1.0.0.0";
    }

    /**
     * True only on Android O or later, with a non-null context and the picture-in-picture op in
     * MODE_ALLOWED for this UID; any exception, including from a null AppOpsManager, gives false.
     */
    public static boolean isPictureInPictureAllowed(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false;
            }
            if (context == null) return false;
            AppOpsManager appOpsManager = ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE));
            if (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Contexts that are not activities count as alive; an activity counts only while neither
     * destroyed nor finishing.
     */
    public static boolean isActivityAlive(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return true;
    }

    /**
     * The toast shows only if startActivity did not throw; a failure such as no activity handling
     * the intent is logged instead.
     */
    public static void openPictureInPictureSettings(Context context, boolean isPermissionDeniedForever) {
        try {
            context.startActivity(new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.parse("package:" + context.getPackageName())));
            Toast.makeText(context, "Picture in Picture not allowed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            com.ixvevel.np.nplogger.AppLogger.printException(e);
        }
    }
}
