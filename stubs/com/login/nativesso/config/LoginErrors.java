/* Missing class of the bundled login SDK: error objects, the device id, the session reset and the
   list of packages allowed to read the device id. */
package com.login.nativesso.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.login.nativesso.model.SsoError;
import com.login.nativesso.preferences.PreferenceHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginErrors {

    public static SsoError create(int code, String message) {
        return new SsoError(code, message);
    }

    public static SsoError createError(int code, String message) {
        return create(code, message);
    }

    public static boolean isNullOrEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static String createTgid(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Drops the stored session and user, so the next check finds nobody signed in. */
    public static void clearSession(Context context) {
        PreferenceHelper.getInstance().getPreferences(context).edit()
                .remove("SESSION").remove("LOGIN_USER").remove("PROFILE").apply();
    }

    /** The own package, and packages saved by a passed check, may read the device id. */
    public static boolean isPackageAllowed(Context context, String packageName) {
        if (packageName == null) return false;
        if (packageName.equals(context.getPackageName())) return true;
        SharedPreferences preferences = PreferenceHelper.getInstance().getPreferences(context);
        return preferences.getStringSet("VALID_PACKAGES", new HashSet<String>()).contains(packageName);
    }

    public static void savePackage(String packageName, SharedPreferences preferences) {
        Set<String> packages = new HashSet<>(preferences.getStringSet("VALID_PACKAGES", new HashSet<String>()));
        packages.add(packageName);
        preferences.edit().putStringSet("VALID_PACKAGES", packages).apply();
    }

    public static void saveProviderData(String appList, SharedPreferences preferences) {
        preferences.edit().putString("APP_LIST", appList).apply();
    }

    public static String readAppList(SharedPreferences preferences) {
        return preferences.getString("APP_LIST", null);
    }
}
