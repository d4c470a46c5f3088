package com.ixvevel.np.shared.npcoke;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.ixvevel.np.core.base.ErrorLogger;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.prefs.PrefsHelper;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallReferrerReceiver extends BroadcastReceiver {
    private final String deepLinkKey = "dl";
    private final String appsFlyerDeepLinkKey = "af_dp";

    private Map<String, String> parseReferrer(String str) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(str)) {
            for (String pair : str.split("&")) {
                if (!TextUtils.isEmpty(pair)) {
                    String[] keyValue = pair.split("=");
                    if (keyValue.length == 2) {
                        hashMap.put(keyValue[0], keyValue[1]);

                    } else {
                        if (keyValue.length > 2 && ("dl".equalsIgnoreCase(keyValue[0]) || appsFlyerDeepLinkKey.equalsIgnoreCase(keyValue[0]))) {
                            hashMap.put(keyValue[0], pair.substring(pair.indexOf("=") + 1));
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    private void handleIntent(Context context, Intent intent) {

        try {
            logMessage("InstallReferrerReceiver onReceive ");
            logMessage("handleIntent begins");
            logIntentExtras(intent);
            PrefsHelper.saveBoolean(context, "key_install_referrer_invoked", true);
            String decodedReferralData = null;
            if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {

                try {
                    new CampaignTrackingReceiver().onReceive(context, intent);

                } catch (Exception e) {

                    ErrorLogger.logError("InstallReferrerReceiver", "Issue in CampaignTrackingReceiver", e);
                }


                try {
                    AppsFlyerTracker.getInstance(context).onInstallIntent(intent);

                } catch (Exception e) {
                    ErrorLogger.logError("InstallReferrerReceiver", "Issue in AppsFlyer SingleInstallBroadcastReceiver", e);
                }

                String referralData = intent.getStringExtra("referrer");
                logMessage("handleIntent referralData = " + referralData);

                if (referralData != null && !"".endsWith(referralData)) {

                    logMessage("InstallReferrerReceiver referralData = " + referralData);

                    try {
                        decodedReferralData = URLDecoder.decode(referralData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {

                        ErrorLogger.logError("InstallReferrerReceiver", "Issue in InstallReferrerReceiver UnsupportedEncodingException ", e);
                    }


                    logMessage("handleIntent decodedReferralData = " + decodedReferralData);

                    if (decodedReferralData != null) {
                        Map<String, String> m = parseReferrer(decodedReferralData);
                        try {
                            logMessage("handleIntent openDeepLinkActivity m.get(dl) = " + m.get(deepLinkKey));
                            logMessage("handleIntent openDeepLinkActivity m.get(af_dp) = " + m.get(appsFlyerDeepLinkKey));
                            openDeepLink(context, m);

                        } catch (Exception e) {

                            ErrorLogger.logError("InstallReferrerReceiver", "Issue in InstallReferrerReceiver openDeepLinkActivity", e);
                        }

                        try {
                            logMessage("handleIntent saveSourceToPrefs m.get(utm_source) = " + m.get("source") + " m = " + m);
                            saveSourceToPrefs(context, m);

                        } catch (Exception e) {
                            ErrorLogger.logError("InstallReferrerReceiver", "Issue in InstallReferrerReceiver saveSourceToPrefs", e);
                        }

                        try {
                            logMessage("handleIntent brainbazzi dl " + m.get("source") + " m = " + m);

                            if (m.containsKey("pid") && "BrainBaazi".equalsIgnoreCase(m.get("pid"))) {
                                onBrainBaaziReferral(context, m.get("af_sub1"));
                                AnalyticsTracker.trackEventWithCategory(context, "BrainBaaziEntry-NP", "DeferredDeeplink", "");
                                AppUtils.openDeeplinkActivity(context, "newspoint://open-$|$-pub=0:Across Publication-$|$-type=bb");
                            }

                        } catch (Exception e) {
                            ErrorLogger.logError("InstallReferrerReceiver", "Issue in handleIntent brainbazzi dl", e);
                        }
                    }

                }
            } else {
                logMessage("handleIntent wrong action: " + (intent != null ? intent.getAction() : decodedReferralData));
            }
        } catch (Error | Exception e) {
            logMessage("handleIntent Exception");
            ErrorLogger.logError("InstallReferrerReceiver", "Issue in InstallReferrerReceiver", e);
        }
        logMessage("handleIntent ends");
    }

    private void onBrainBaaziReferral(Context context, String token) {

    }


    private void logIntentExtras(Intent intent) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!(intent == null || intent.getExtras() == null)) {
            Bundle extras = intent.getExtras();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                Object emptyValue = "";
                if (value == null) {
                    value = emptyValue;
                }
                String name = value.getClass().getName();
                value = value.toString();
                Object[] args = new Object[3];
                args[0] = key;
                args[1] = value;
                args[2] = name;
                stringBuilder.append(String.format("%s:-%s(%s)", args));
                stringBuilder.append(" || ");

            }
        }
        logMessage(stringBuilder.toString());
    }

    public static void logMessage(String str) {
        AppLogger.error("InstallReferrerReceiver", str);
    }

    private void openDeepLink(Context context, Map<String, String> map) {
        if (map != null && map.size() > 0) {
            String str = map.get(deepLinkKey);

            if (TextUtils.isEmpty(str)) {
                str = map.get(appsFlyerDeepLinkKey);
            }
            if (!TextUtils.isEmpty(str)) {
                logMessage("dl : " + str);
                AnalyticsTracker.trackEventWithCategory(context, "Deferred", "Install-market", str);
                AppUtils.openDeeplinkActivity(context, str);
            }
        }
    }

    private void saveSourceToPrefs(Context context, Map<String, String> map) {
        try {
            AppUtils.saveInstallReferrer(context, map.get("utm_source"));

        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }
}
