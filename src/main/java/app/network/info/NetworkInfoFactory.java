/*
 * Picks a NetworkInfo implementation from the running Android SDK level, with newer levels checked
 * first.
 */
package app.network.info;

import android.content.Context;
import android.os.Build;

public class NetworkInfoFactory {
    public static NetworkInfo create(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new TelephonyNetworkInfoApi26(context);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new TelephonyNetworkInfo(context);
        } else {
            return new ConnectivityNetworkInfo(context);
        }
    }
}
