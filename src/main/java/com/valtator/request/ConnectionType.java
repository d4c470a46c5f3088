/*
 * Derives a numeric connection-type code for the request's device from Android connectivity and
 * telephony state. getConnectionType uses the NetworkCapabilities path on API 23 and later and the
 * older NetworkInfo path before that. Both paths start at 0 and read the active network only when
 * ACCESS_NETWORK_STATE is granted. Unless that result is WiFi (2) or Ethernet (1),
 * READ_PHONE_STATE lets the telephony network type replace it. With neither permission the result
 * is 0.
 */
package com.valtator.request;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import androidx.core.content.ContextCompat;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_ETHERNET;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_NR;
import static android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;

public final class ConnectionType {
    public static int getConnectionType(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getConnectionTypeApi23(context);
        }

        int connectionType = 0;

        // Without this permission the value stays 0, and only telephony can supply one.
        if (ContextCompat.checkSelfPermission(context, ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            connectionType = getTypeFromNetworkInfo(ConnectivityManager.class.cast(
                    context.getSystemService(Context.CONNECTIVITY_SERVICE)
            ).getActiveNetworkInfo());
        }

        // Not WiFi (2) and not Ethernet (1) and has Phone Permission
        if (connectionType != 2 && connectionType != 1 && ContextCompat.checkSelfPermission(context, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            connectionType = getTypeFromTelephony(TelephonyManager.class.cast(context.getSystemService(Context.TELEPHONY_SERVICE)));
        }

        return connectionType;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static int getConnectionTypeApi23(Context context) {
        int connectionType = 0;

        // Device has ACCESS_NETWORK_STATE permission
        if (ContextCompat.checkSelfPermission(context, ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            final ConnectivityManager cm = ConnectivityManager.class.cast(context.getSystemService(Context.CONNECTIVITY_SERVICE));
            connectionType = getTypeFromCapabilities(cm.getNetworkCapabilities(cm.getActiveNetwork()));
        }

        // Not WiFi (2) and not Ethernet (1) and has Phone Permission
        if (connectionType != 2 && connectionType != 1 && ContextCompat.checkSelfPermission(context, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Telephony replaces any cellular estimate. Example: capabilities report cellular at
            // 12000 kbps, giving 6, but telephony reports UMTS, so 5 is returned.
            connectionType = getTypeFromTelephony(TelephonyManager.class.cast(context.getSystemService(Context.TELEPHONY_SERVICE)));
        }

        return connectionType;
    }

    /**
     * Null capabilities, as when there is no active network, give 0. WiFi is checked before
     * cellular and Ethernet, so a network with several transports reports the first match in that
     * order.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static int getTypeFromCapabilities(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(TRANSPORT_WIFI))
                return 2;
            else if (networkCapabilities.hasTransport(TRANSPORT_CELLULAR)) {
                // Estimate the cellular generation from the downstream bandwidth
                final int kilobitsDownstream = networkCapabilities.getLinkDownstreamBandwidthKbps();

                // The thresholds are strict: exactly 10000 kbps gives 5, and exactly 1000 gives 3.
                if (kilobitsDownstream > 10000)
                    return 6; // Cellular 4G

                if (kilobitsDownstream > 1000)
                    return 5; // Cellular 3G

                return 3; // Cellular
            }
            else if (networkCapabilities.hasTransport(TRANSPORT_ETHERNET))
                return 1;
        }
        return 0;
    }

    /**
     * Pre-API-23 mapping by legacy network type. WiMAX counts as 6 like 4G, all mobile variants
     * count as 3, and anything else, or no active network, gives 0.
     */
    static int getTypeFromNetworkInfo(NetworkInfo networkInfo) {
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_ETHERNET: return 1;
                case ConnectivityManager.TYPE_WIFI: return 2;
                case ConnectivityManager.TYPE_WIMAX: return 6;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN: return 3;
                default: return 0;
            }
        }

        return 0;
    }

    /**
     * Maps the telephony network type to a connection type. Used when the connection
     * is neither WiFi nor Ethernet.
     */
    static int getTypeFromTelephony(TelephonyManager telephonyManager) {
        // Above Android 10 the data network type is read; older releases use getNetworkType.
        // Unknown and unlisted types fall through to 3, the same code as plain cellular.
        switch (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? telephonyManager.getDataNetworkType() : telephonyManager.getNetworkType()) {
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
            case NETWORK_TYPE_TD_SCDMA:
            case 16:
                return 5;

            case NETWORK_TYPE_IWLAN:
                // IWLAN maps to 2, the same code used for WiFi.
                return 2;

            case NETWORK_TYPE_LTE:
            case NETWORK_TYPE_NR:
                return 6;

            // These older technologies map to 4.
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_IDEN:
                return 4;

            case NETWORK_TYPE_UNKNOWN:
            default:
                return 3;
        }
    }
}
