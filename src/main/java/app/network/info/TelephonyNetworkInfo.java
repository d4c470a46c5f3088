/*
 * NetworkInfo for API 23 to 25 that keeps the TelephonyManager from the Context, built within this
 * package, as NetworkInfoFactory does.
 */
package app.network.info;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyNetworkInfo extends NetworkInfoBase {
    private final TelephonyManager telephonyManager;

    TelephonyNetworkInfo(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
