/*
 * Works like the device-info request but sends to a URL the caller supplies. Its header map starts
 * from AppInfo.signHmac over the body text, takes the caller's headers, then adds fixed app
 * version, SDK version, device id and platform headers, and getHeaders returns it. No getData
 * header is added here.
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

public class DeviceInfoUrlRequest extends BaseRequest {
    private Map<String, String> headers;

    public DeviceInfoUrlRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers, String url) {
        super(method, url, body, listener, errorListener);
        if (body != null) {
            this.headers = AppInfo.signHmac(body.toString());
        }
        applyDefaultHeaders(headers);
    }

    @Override
    public void applyDefaultHeaders(Map<String, String> headers) {
        // Makes a fresh map when the body was null or signHmac returned none, so the puts below
        // never hit a null map.
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        if (headers != null) {
            this.headers.putAll(headers);
        }
        // The defaults go last, so they replace any caller or signature header with the same name.
        Context ctx = AppConfig.getInstance().getContext();
        this.headers.put("appVersionCode", AppInfo.getVersionCode(ctx));
        this.headers.put("appVersion", AppInfo.getVersionName(ctx));
        this.headers.put("sdkVersionCode", ApiEndpoints.apiVersionValue);
        this.headers.put("sdkVersion", ApiEndpoints.sdkVersionValue);
        this.headers.put("deviceId", AppInfo.getTgid(ctx));
        this.headers.put("platform", "android");
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }
}
