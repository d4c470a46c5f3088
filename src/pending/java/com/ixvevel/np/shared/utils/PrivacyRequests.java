package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixvevel.np.android.volley.NetworkResponse.ErrorListener;
import com.ixvevel.np.android.volley.NetworkResponse.ResponseListener;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.consent.ConsentsResponse;
import com.ixvevel.np.data.model.consent.ErrorStatus;
import com.ixvevel.np.data.model.consent.StatusResponse;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;

import app.net.json.EmailCodeRequest;
import app.net.json.JsonBodyRequest;
import app.net.json.JsonBytesRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyRequests {

    /**
     * Both the consent headers and the androidid params use the same device model key.
     */
    private static Map<String, String> buildAuthHeaders(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Authorization", "Yes");
        map.put("X-PRIMARY", com.ixvevel.np.baseutils.util.common.AppUtils.getDeviceModelKey(context));
        return map;
    }

    private static HashMap<String, String> buildAndroidIdHeaders(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("androidid", com.ixvevel.np.baseutils.util.common.AppUtils.getDeviceModelKey(context));
        return map;
    }

    public static EmailCodeRequest<StatusResponse> createGetRequest(Context context, String baseUrl, String email, String code, ResponseListener<StatusResponse> success, ErrorListener error) {
        // The "<domain>" placeholder is filled from the app's domain resource before the request
        // is built.
        baseUrl = baseUrl.replace("<domain>", context.getResources().getString(R.string.domain));
        EmailCodeRequest<StatusResponse> exists = new EmailCodeRequest<>(StatusResponse.class, baseUrl, email, code, success, error);
        // Disabled so every check goes to the server rather than a cached response.
        exists.setShouldCache(false);
        return exists;
    }

    public static void fetchAdvertisingId(Context context, final AdIdCallback callback) {
        new AdIdTask(callback).execute(context);
    }

    public interface AdIdCallback {
        void onAdIdReady(String advertisingId);
    }

    /**
     * The advertising id lookup runs off the main thread; the listener receives it on the main
     * thread in onPostExecute and may get null.
     */
    private static class AdIdTask extends AsyncTask<Context, Void, String> {

        private final AdIdCallback listener;

        AdIdTask(AdIdCallback listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Context... contexts) {
            // Only the first context passed to execute is used.
            Context context = contexts[0];
            return AdvertisingIdUtils.getAdvertisingId(context, false);
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            if (listener != null) {
                listener.onAdIdReady(r);
            }
        }
    }

    private static void buildConsentPayload(Context context, String articleId, boolean isAccepted, PayloadCallback callback) {
        // Type 1 supplies the androidid header map synchronously, so each entry becomes one
        // "key||value" data point.
        collectRequestParams(context, null, 1, ac -> {
            byte[] body = null;
            try {
                Resources resources = context.getResources();
                JSONObject dataPoint = new JSONObject();
                JSONArray datapoints = new JSONArray();
                if (ac != null && ac.size() > 0) {
                    for (Map.Entry<String, String> entry : ac.entrySet()) {
                        String description = entry.getKey() + "||" + entry.getValue();
                        JSONObject jo = new JSONObject();
                        jo.put("description", description);
                        jo.put("id", 0);
                        datapoints.put(jo);
                    }
                }
                dataPoint.put("dataPoints", datapoints);
                dataPoint.put("id", 0);
                dataPoint.put("description", "sdk_list");
                JSONObject consent = new JSONObject();
                JSONArray consents = new JSONArray();
                JSONObject innerConsent = new JSONObject();
                innerConsent.put("agree", isAccepted);
                innerConsent.put("text", articleId);
                innerConsent.put("dataPoint", dataPoint);
                consents.put(innerConsent);
                consent.put("consents", consents);
                consent.put("agree", isAccepted);
                consent.put("productCode", resources.getString(R.string.domain));
                consent.put("text", articleId);
                JSONObject json = new JSONObject();
                json.put("consent", consent);
                // On any JSON or encoding error body stays null, and the callback still runs with
                // null, so the request is still built with no body.
                body = json.toString().getBytes("UTF-8");
            } catch (Exception e) {
                AppLogger.printException(e);
            }
            if (callback != null) {
                callback.onPayloadReady(body);
            }
        });
    }

    private static void buildEmailPayload(Context context, String primaryValue, String metaData, PayloadCallback callback) {
        collectRequestParams(context, primaryValue, 2, ac -> {
            byte[] body = null;
            try {
                Resources resources = context.getResources();
                JSONObject json = new JSONObject();
                json.put("email", primaryValue);
                json.put("domain", resources.getString(R.string.domain));
                json.put("action", metaData);
                JSONArray array = new JSONArray();
                if (ac != null && ac.size() > 0) {
                    for (Map.Entry<String, String> entry : ac.entrySet()) {
                        JSONObject jo = new JSONObject();
                        jo.put("name", entry.getKey());
                        jo.put("value", entry.getValue());
                        array.put(jo);
                    }
                }
                json.put("SDK_ids", array);
                // As with the consent payload, a failure gives a null body instead of skipping the
                // callback.
                body = json.toString().getBytes("UTF-8");
            } catch (Exception e) {
                AppLogger.printException(e);
            }
            if (callback != null) {
                callback.onPayloadReady(body);
            }
        });
    }



    public static void requestConsent(Context context, String articleId, boolean isAccepted, ResponseListener<ConsentsResponse> success, ErrorListener error, RequestCallback callback) {
        // The request is handed back through callback instead of being returned, because the body
        // may be built asynchronously.
        buildConsentPayload(context, articleId, isAccepted, body -> {
            String url = context.getResources().getString(R.string.gdpr_concent_url);
            Uri.Builder builder = Uri.parse(url).buildUpon();
            // appendPath encodes each segment, so the final URL is the base, then the domain, then
            // "consent".
            builder.appendPath(context.getResources().getString(R.string.domain));
            builder.appendPath("consent");
            url = builder.build().toString();
            Map<String, String> headers = buildAuthHeaders(context);
            JsonBodyRequest<ConsentsResponse> request = new JsonBodyRequest<>(ConsentsResponse.class, url, success, error);
            request.setHeadersAndBody(headers, body);
            request.setShouldCache(false);
            if (callback != null) {
                callback.onRequestCreated(request);
            }
        });
    }

    public static void requestSdkRegistration(Context context, String baseUrl, String email, String state, ResponseListener<ErrorStatus> success, ErrorListener error, RequestCallback callback) {
        buildEmailPayload(context, email, state, body -> {
            Resources res = context.getResources();
            String url = baseUrl.replace("<domain>", res.getString(R.string.domain));
            Uri.Builder builder = Uri.parse(url).buildUpon();
            // The domain is sent both as the "name" query parameter and inside the JSON body.
            builder.appendQueryParameter("name", context.getResources().getString(R.string.domain));
            url = builder.build().toString();
            VolleyRequest<ErrorStatus> request = new JsonBytesRequest<>(ErrorStatus.class, url, body, success, error);
            request.setShouldCache(false);
            if (callback != null) {
                callback.onRequestCreated(request);
            }
        });
    }

    // type 1 builds consent params directly; type 2 needs the advertising id first
    private static void collectRequestParams(final Context context, final String primaryValue, final int backupId, final ParamsCallback callback) {
        // Type 1 calls back on the calling thread at once, without fetching the advertising id.
        if(backupId==1){
            if(callback!=null){
                callback.onParamsReady(buildAndroidIdHeaders(context));
            }
            return;
        }
        fetchAdvertisingId(context, adId -> {
            HashMap<String, String> map = new HashMap<>();
            // Any type other than 1 or 2 still waits for the advertising id but receives an empty
            // map.
            if(backupId==2) {
                map.put("emailid", primaryValue);
                map.put("device_type", "android");
                // Short non-daylight name of the device's default time zone, so the value does not
                // change with daylight saving.
                map.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
                map.put("advtid", adId);
                map.put("androidid", com.ixvevel.np.baseutils.util.common.AppUtils.getDeviceModelKey(context));
                map.put("appcode", context.getResources().getString(R.string.coke_app_code));
                map.put("app_version", com.ixvevel.np.baseutils.util.common.AppUtils.getVersionName(context));
            }
            if (callback != null) {
                callback.onParamsReady(map);
            }
        });
    }


    public interface PayloadCallback {
        void onPayloadReady(byte[] payload);
    }

    public interface RequestCallback {
        void onRequestCreated(VolleyRequest<?> request);
    }

    public interface ParamsCallback {
        void onParamsReady(Map<String, String> params);
    }

}
