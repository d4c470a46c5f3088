/*
 * Reports the app once to a partner URL held in resources. checkPartnerHit stops when that
 * resource is empty or the oem_status preference is already true. Otherwise a new thread builds
 * the final URL with an advertising or Android id and an encrypted device id, then queues a GET
 * through the network request. Only a successful response sets oem_status, so a failed report is
 * tried again on the next call.
 */
package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvevel.np.android.volley.VolleyRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixvevel.np.baseutils.util.UrlUtils;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.PrefsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PartnerHitTracker {
    /**
     * replaceAll treats searchName as a regular expression and replaces every match with the
     * value; when the URL does not contain it, the value is appended as a query parameter named
     * paramName.
     */
    private static String replaceOrAppendParam(String url, String paramName, String paramValue, String searchName) {
        String newUrl;
        if (url.contains(searchName)) {
            newUrl = url.replaceAll(searchName, paramValue);
        } else {
            Uri uri = Uri.parse(url);
            newUrl = uri.buildUpon().appendQueryParameter(paramName, paramValue).toString();
        }
        return newUrl;
    }

    public static String buildApsalarUrl(Context ctx, String partnerUrl) {
        String newUrl = "";
        try {
            // The partner URL is URL-decoded as UTF-8 first; if that throws
            // UnsupportedEncodingException, the empty string is returned.
            newUrl = URLDecoder.decode(partnerUrl, "utf-8");
            String aifa_or_andi = AppUtils.getAdvertisingId(ctx, false);
            String aifa = "aifa";
            // An empty advertising id switches the value to the Android id under "andi";
            // otherwise "aifa" is sent with the advertising id.
            if (TextUtils.isEmpty(aifa_or_andi)) {
                aifa_or_andi = com.ixvevel.np.baseutils.util.AppUtils.getAndroidId(ctx);
                aifa = "andi";
            }
            aifa_or_andi = replaceOrAppendParam(newUrl, aifa, aifa_or_andi, "<AndroidId>");

            // redirect=false and the encrypted device id are added after the id parameter.
            newUrl = aifa_or_andi + "&redirect=false" + "&deviceID=" + com.ixvevel.np.baseutils.util.AppUtils.getEncryptedDeviceId(ctx);
            AppLogger.debug("ApsalarUrl", "Final apsalar url: " + newUrl);
        } catch (UnsupportedEncodingException e) {
            AppLogger.printException(e);
        }
        return newUrl;
    }

    public static void checkPartnerHit(Context ctx) {
        boolean partnerReported = PrefsHelper.getPreferences(ctx).getBoolean("oem_status", false);
        int partner_url = R.string.partner_url;
        if (TextUtils.isEmpty(ctx.getString(partner_url)) || partnerReported)
            return;
        NetworkRequest nwRequest = NetworkComponent.getNetworkManager(ctx).newRequest("appPartnerHits");
        sendPartnerRequest(ctx, ctx.getString(partner_url), nwRequest);
    }

    private static void sendPartnerRequest(Context ctx, String finalPartnerUrl, NetworkRequest nwRequest) {
        // Runs on a new thread. Errors are only logged, so oem_status stays false and the next
        // checkPartnerHit tries again.
        new Thread(() -> {
            try {
                String url = UrlUtils.normalizeUrl(PartnerHitTracker.buildApsalarUrl(ctx, finalPartnerUrl));
                SharedPreferences sp = PrefsHelper.getPreferences(ctx);
                com.android.volley.Request<String> nwReq = new StringRequest(com.android.volley.Request.Method.GET, url,
                        response -> sp.edit().putBoolean("oem_status", true).apply(),
                        error -> {
                        });
                // Server errors are retried under the network request's retry policy.
                nwReq.setShouldRetryServerErrors(true);
                nwRequest.addWithRetryPolicy(nwReq);
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }).start();
    }
}
