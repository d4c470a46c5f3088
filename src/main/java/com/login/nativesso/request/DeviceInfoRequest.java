/*
 * Sends a request to ApiEndpoints.renewTicketUrl with a header map built in three layers: HMAC
 * headers from AppInfo.signHmac over the body text, then the caller's headers, then fixed app, SDK
 * and device headers. The overridden getHeaders returns that map, which is how Volley picks these
 * headers up.
 */
package com.login.nativesso.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;
import com.login.nativesso.config.AppInfo;
import com.login.nativesso.social.AppConfig;

public class DeviceInfoRequest extends BaseRequest {
    private Map<String, String> headers;

    public DeviceInfoRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, ApiEndpoints.renewTicketUrl, body, listener, errorListener);
        // Signing needs body text, so a null body gets no HMAC headers.
        if (body != null) {
            this.headers = AppInfo.signHmac(body.toString());
        }
        applyDefaultHeaders(headers);
    }

    @Override
    public void applyDefaultHeaders(Map<String, String> headers) {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        // Later puts replace earlier ones. A caller header named platform with value ios still
        // goes out as android, and caller keys that match signature keys replace them.
        if (headers != null) {
            this.headers.putAll(headers);
        }
        Context ctx = AppConfig.getInstance().getContext();
        this.headers.put("appVersionCode", AppInfo.getVersionCode(ctx));
        this.headers.put("appVersion", AppInfo.getVersionName(ctx));
        this.headers.put("sdkVersionCode", ApiEndpoints.apiVersionValue);
        this.headers.put("sdkVersion", ApiEndpoints.sdkVersionValue);
        this.headers.put("deviceId", AppInfo.getTgid(ctx));
        this.headers.put("platform", "android");
        this.headers.put("getData", "true");
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }
}
