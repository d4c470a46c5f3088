/*
 * NetworkInfo chosen below API 23 that keeps the system ConnectivityManager taken from the given
 * Context at construction.
 */
package app.network.info;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityNetworkInfo extends NetworkInfoBase {
    private final ConnectivityManager connectivityManager;

    ConnectivityNetworkInfo(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
