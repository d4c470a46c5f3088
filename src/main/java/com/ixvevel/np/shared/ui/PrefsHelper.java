/*
 * Static wrappers over the app-wide SharedPreferences from PreferenceHelper, plus a dialog button
 * styling helper and a lookup of the default publication id resource. Each getter returns its
 * default when the store is null, and each setter then does nothing. Writes use apply, so they
 * persist asynchronously, while reads on the same store see them at once.
 */
package com.ixvevel.np.shared.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixvevel.np.baseutils.prefs.PreferenceHelper;
import com.ixvevel.np.shared.R;

import java.util.Set;

public class PrefsHelper {
    /**
     * This is false both when the key is absent and when the store is unavailable.
     */
    public static boolean contains(Context context, String key){
        SharedPreferences preferences = getPreferences(context);
        return preferences!= null && preferences.contains(key);
    }

    /**
     * All three buttons must exist, so call this after show() on a dialog that defines positive,
     * neutral and negative buttons. A missing button is null, and setTextColor on it then throws.
     */
    public static void setButtonColors(Context context, AlertDialog dialog){
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.dialog_button));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(context.getResources().getColor(R.color.dialog_button));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.dialog_button));
    }

    public static boolean getBoolean(final Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getBoolean(key, defaultValue) : defaultValue;
    }

    public static String getDefaultPublicationId(Context context){
        return context.getString(R.string.default_publication_id);
    }

    /**
     * A missing key or store yields 0.
     */
    public static int getInt(final Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(final Context context, String key, int defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt(key, defaultValue) : defaultValue;
    }

    public static long getLong(final Context context, String key, long defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getLong(key, defaultValue) : defaultValue;
    }

    /**
     * Every accessor here goes through this app-wide store, except getNamedPreferences.
     */
    public static SharedPreferences getPreferences(final Context context) {
        return PreferenceHelper.getAppPreferences(context);
    }
    /**
     * Callers also read this store as getPrefs and getDefaultPrefs.
     */
    public static SharedPreferences getPrefs(final Context context) {
        return getPreferences(context);
    }

    /**
     * This returns the same store as getPreferences.
     */
    public static SharedPreferences getDefaultPrefs(final Context context) {
        return getPreferences(context);
    }

    /**
     * Opens a separate file by name, which the null-tolerant wrappers in this class do not cover.
     */
    public static SharedPreferences getNamedPreferences(final Context context, final String name) {
        return PreferenceHelper.getPreferences(context, name);
    }

    /**
     * Defaults to an empty string, unlike callers that pass null to tell when a key is unset.
     */
    public static String getString(final Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(final Context context, String key, String defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getString(key, defaultValue) : defaultValue;
    }

    /**
     * The returned set is the store's own instance, and SharedPreferences requires callers not to
     * modify it.
     */
    public static Set<String> getStringSet(final Context context, String key, Set<String> defaultValues) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getStringSet(key, defaultValues) : defaultValues;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * This performs the same write as putBoolean under another name.
     */
    public static void putFlag(Context context, String key, boolean value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public static void putStringSet(Context context, String key, Set<String> values) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit().putStringSet(key,values).apply();
        }
    }

    /**
     * A null value removes the key from the store.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }
}
