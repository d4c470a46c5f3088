/*
 * Sends a new password pair to ApiEndpoints.setPasswordUrl. The body comes from
 * buildResetPasswordJson, and the constructor passes the caller's method and headers on.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class ResetPasswordRequest extends BaseRequest {
    public ResetPasswordRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, ApiEndpoints.setPasswordUrl, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }

    /**
     * Only the new password and its confirmation go in, with no current password. A null argument
     * is dropped from the JSON.
     */
    public static JSONObject buildResetPasswordJson(String newPassword, String confirmPassword) {
        JSONObject json = new JSONObject();
        try {
            json.put("newPassword", newPassword);
            json.put("confirmPassword", confirmPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
