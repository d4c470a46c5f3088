/*
 * Sends a body from buildSsoOtpJson to ApiEndpoints.verifySignUpOtpUrl with the caller's method.
 * It has no header parameter and calls applyDefaultHeaders with null.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class SsoOtpRequest extends BaseRequest {
    public SsoOtpRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, ApiEndpoints.verifySignUpOtpUrl, body, listener, errorListener);
        applyDefaultHeaders(null);
    }

    /**
     * Adds an otp field to the link body's fields: email, mobile, otp and ssoid. Each is dropped
     * from the JSON when null.
     */
    public static JSONObject buildSsoOtpJson(String email, String mobile, String otp, String sso) {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("mobile", mobile);
            params.put("otp", otp);
            params.put("ssoid", sso);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
