/*
 * Sends an email and mobile body, built by buildEmailMobileJson, to
 * ApiEndpoints.getForgotPasswordOtpUrl using the caller's method and headers.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class EmailMobileRequest extends BaseRequest {
    public EmailMobileRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, ApiEndpoints.getForgotPasswordOtpUrl, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }

    /**
     * The catch only prints the trace. The object is returned either way, holding whatever keys
     * were put before the failure, and null arguments are left out.
     */
    public static JSONObject buildEmailMobileJson(String email, String mobile) {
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
