/* Stand-in for the audience (DMP) sync back end of the bundled ad SDK (not served): it only keeps
   the user's choices in preferences and sends nothing. */
package app.dmp.sync;

import android.content.Context;
import android.content.SharedPreferences;

public class DmpSync {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("dmp_sync", Context.MODE_PRIVATE);
    }

    public static void enableTPPixel(Context context) {
        preferences(context).edit().putBoolean("tp_pixel", true).apply();
    }

    public static void disableTPPixel(Context context) {
        preferences(context).edit().putBoolean("tp_pixel", false).apply();
    }

    public static boolean isOptedOut(Context context) {
        return preferences(context).getBoolean("opted_out", false);
    }

    public static void optOut(Context context, boolean optOut) {
        preferences(context).edit().putBoolean("opted_out", optOut).apply();
    }

    public static void setDsmi(Context context, boolean dsmi) {
        preferences(context).edit().putBoolean("dsmi", dsmi).apply();
    }
}
