/*
 * NetworkInfo chosen for API 26 and above, which, like TelephonyNetworkInfo, keeps the
 * TelephonyManager fetched from the given Context.
 */
package app.network.info;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyNetworkInfoApi26 extends NetworkInfoBase {
    private final TelephonyManager telephonyManager;

    TelephonyNetworkInfoApi26(Context context) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
