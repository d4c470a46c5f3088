/*
 * Fetches, submits, stores and applies the user's sale-of-data opt-out. checkAndFetchConsent
 * refreshes the value from the server at most once per calendar day, and submitRequest builds the
 * request the consent screen sends. applyConsent pushes "0" or "1" to the Colombia and DmpSync
 * SDKs and optionally saves it. The saved form is "<date>::<consent>" in shared preferences, so
 * every path that stores a value also stamps it with today's date.
 */
package com.ixvevel.np.shared.donotsell;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.net.json.JsonRequest;
import app.article.parser.ContentUtils;

import com.ixvevel.colombia.android.service.Colombia;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.consent.DoNotSaleResponse;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.GdprConsentManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.ssomodule.SsoManager;

import app.dmp.sync.DmpSync;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DoNotSellConsentRequests {

    public static void checkAndFetchConsent(Context context, NetworkRequest requestQueue) {
        // Does nothing when the feature is disabled, not even reapplying stored consent.
        if (!GdprConsentManager.isDoNotSellEnabled(context)) {
            return;
        }
        String consentData = DoNotSellConsentRequests.getStoredConsentData(context);
        // Worked cases: with no stored record it fetches and falls back to "0" on error; a record
        // stamped today skips the network and reapplies its value; an older record ending in "::1"
        // fetches and falls back to "1" on error.
        boolean shouldFetch = true;
        String defaultConsent = "0";
        if (!TextUtils.isEmpty(consentData)) {
            String[] consentParts = consentData.split("::");
            defaultConsent = consentParts[1];
            String today = ContentUtils.formatNow("yyyy-MM-dd");
            // A fetch is needed whenever the stored date differs from today's yyyy-MM-dd string,
            // so the refresh happens on the first call of each calendar day.
            shouldFetch = !today.equalsIgnoreCase(consentParts[0]);
        }
        if (shouldFetch) {
            final String defaultConsentData = defaultConsent;
            VolleyRequest<?> volleyRequest = buildGetRequest(context,
                    (response, data) -> applyConsent(context, data.getDoNotSaleConsent(), true), 
                    error -> applyConsent(context, defaultConsentData, false));
            requestQueue.addWithRetryPolicy(volleyRequest);
        } else {
            applyConsent(context, defaultConsent, false);
        }
    }

    private static VolleyRequest<?> buildGetRequest(Context context,
                                                             NetworkResponse.ResponseListener<DoNotSaleResponse> listener,
                                                             NetworkResponse.ErrorListener errorListener) {
        String baseUrl = getBaseUrl(context);
        String uri = baseUrl + "/et/ccpaconsent/get";
        // The fetch passes null consent, so its body carries only the ssoid.
        return newRequest(context, uri, null, listener, errorListener);
    }

    public static VolleyRequest<?> submitRequest(Context context, final String consentData,
                                                          NetworkResponse.ResponseListener<DoNotSaleResponse> listener,
                                                          NetworkResponse.ErrorListener errorListener) {
        String baseUrl = getBaseUrl(context);
        String uri = baseUrl + "/et/ccpaconsent";
        // Unlike the fetch, this body also includes doNotSaleConsent when consentData is
        // non-empty.
        return newRequest(context, uri, consentData, listener, errorListener);
    }

    /**
     * Builds the JSON body with "ssoid" and, optionally, "doNotSaleConsent" as UTF-8 bytes; on a
     * JSON or encoding error it logs the exception and returns null, leaving the request without a
     * body.
     */
    private static byte[] buildRequestBody(Context context, String consentData) {
        JSONObject jsonObject = new JSONObject();
        try {
            SsoManager ssoManager = SsoManager.getInstance(context);
            jsonObject.put("ssoid", ssoManager.getUserId());
            if (!TextUtils.isEmpty(consentData)) {
                jsonObject.put("doNotSaleConsent", consentData);
            }
            return jsonObject.toString().getBytes("UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            AppLogger.printException(e);
            return null;
        }
    }

    /**
     * Returns the raw "<date>::<consent>" string, or null when nothing has been saved yet.
     */
    public static String getStoredConsentData(Context context) {
        SharedPreferences preferences = PrefsHelper.getPreferences(context);
        return preferences.getString("doNotSellConsentData", null);
    }

    /**
     * Builds a fresh map for each request with JSON content type, tenant, authorization and
     * referer headers.
     */
    private static HashMap<String, String> defaultHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Content-Type", "application/json");
        hashMap.put("tenant", "et");
        hashMap.put("Authorization", "YOUR_AUTHORIZATION_TOKEN");
        hashMap.put("referer", "https://news.example");
        return hashMap;
    }

    private static JsonRequest<DoNotSaleResponse> newRequest(Context context, String uri,
                                                                      String consentData,
                                                                      NetworkResponse.ResponseListener<DoNotSaleResponse> listener,
                                                                      NetworkResponse.ErrorListener errorListener) {
        JsonRequest<DoNotSaleResponse> request = new JsonRequest<>(DoNotSaleResponse.class, uri, listener, errorListener);
        request.setHeadersAndBody(defaultHeaders(), buildRequestBody(context, consentData));
        // Caching is off, so each daily check and each submit reaches the server.
        request.setShouldCache(false);
        return request;
    }

    // Stored as "<date>::<consent>"
    private static void saveConsentData(Context context, String consentData) {
        // This date stamp is what checkAndFetchConsent compares against to skip same-day fetches.
        String today = ContentUtils.formatNow("yyyy-MM-dd");
        SharedPreferences preferences = PrefsHelper.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("doNotSellConsentData", today + "::" + consentData);
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // an immediate getStoredConsentData sees the new value.
        editor.apply();
    }

    /**
     * A null context or empty consent returns before anything is stored. Values other than "0" and
     * "1" are still stored when store is true, but they change neither SDK.
     */
    public static void applyConsent(Context context, String consentData, boolean store) {
        if (context == null || TextUtils.isEmpty(consentData)) {
            return;
        }
        if (store) {
            saveConsentData(context, consentData);
        }

        switch (consentData) {
            case "0":
                Colombia.setDsmi(false);
                DmpSync.setDsmi(context, false);
                break;
            case "1":
                Colombia.setDsmi(true);
                DmpSync.setDsmi(context, true);
                break;
        }
    }

    private static String getBaseUrl(Context context) {
        // Both URLs share this base: "/et/ccpaconsent" for submit and "/et/ccpaconsent/get" for
        // the fetch.
        return context.getString(R.string.do_not_sell_base_url);
    }
}
