/*
 * Sends an email and mobile body, built by buildLookupJson, to
 * ApiEndpoints.resendForgotPasswordOtpUrl with the caller's method. The caller's headers go to the
 * inherited applyDefaultHeaders.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class EmailMobileLookupRequest extends BaseRequest {
    public EmailMobileLookupRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, ApiEndpoints.resendForgotPasswordOtpUrl, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }

    /**
     * Either field may be null; org.json drops null values, so the JSON then holds only the other
     * key.
     */
    public static JSONObject buildLookupJson(String email, String mobile) {
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
            json.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
