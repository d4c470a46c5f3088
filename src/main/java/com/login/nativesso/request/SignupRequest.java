/*
 * Sends a five-field body from buildSignupJson to ApiEndpoints.verifyForgotPasswordUrl. It uses
 * the caller's method and hands the caller's headers to the inherited applyDefaultHeaders.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class SignupRequest extends BaseRequest {
    public SignupRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, ApiEndpoints.verifyForgotPasswordUrl, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }

    /**
     * Fields go under email, mobile, otp, password and confirmPassword. A caller with only one of
     * email or mobile can pass null for the other, and org.json leaves it out.
     */
    public static JSONObject buildSignupJson(String email, String mobile, String otp, String password, String confirmPassword) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("email", email);
            jsonBody.put("mobile", mobile);
            jsonBody.put("otp", otp);
            jsonBody.put("password", password);
            jsonBody.put("confirmPassword", confirmPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }
}
