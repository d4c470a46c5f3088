/*
 * Sends a password change to ApiEndpoints.changePasswordUrl. Callers build the body with
 * buildChangePasswordJson and pass it, with their method and headers, to the constructor, which
 * hands the headers to the inherited applyDefaultHeaders.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class ChangePasswordRequest extends BaseRequest {
    public ChangePasswordRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, ApiEndpoints.changePasswordUrl, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }

    /**
     * Puts the three arguments under oldPassword, newPassword and confirmPassword. A null argument
     * leaves its key out, since org.json's put drops null values.
     */
    public static JSONObject buildChangePasswordJson(String currentPassword, String newPassword, String confirmPassword) {
        JSONObject json = new JSONObject();
        try {
            json.put("oldPassword", currentPassword);
            json.put("newPassword", newPassword);
            json.put("confirmPassword", confirmPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
