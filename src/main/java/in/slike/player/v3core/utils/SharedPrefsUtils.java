/*
 * Reads and writes string and long values in one private SharedPreferences file named by FILE,
 * which every method reopens from the context it is given.
 */
package in.slike.player.v3core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences file. */
public final class SharedPrefsUtils {
    private static final String FILE = "slike_prefs";

    private SharedPrefsUtils() {}

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getStringPreference(Context context, String key) {
        // Gives null when the key is absent; a value stored under the key with another type makes
        // the read throw ClassCastException.
        return prefs(context).getString(key, null);
    }

    public static void setStringPreference(Context context, String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLongPreference(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void setLongPreference(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
