/*
 * Sends an email and mobile body, built by buildMobileEmailJson, to ApiEndpoints.getLoginOtpUrl,
 * passing on the caller's method and headers.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class MobileEmailRequest extends BaseRequest {
    public MobileEmailRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, ApiEndpoints.getLoginOtpUrl, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }

    /**
     * The arguments come email first, then phone, and the phone is stored under the mobile key. A
     * null argument is left out of the JSON.
     */
    public static JSONObject buildMobileEmailJson(String email, String phone) {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", phone);
            json.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
