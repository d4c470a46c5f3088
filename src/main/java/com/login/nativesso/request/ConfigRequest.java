/*
 * Sends the caller's body and method to ApiEndpoints.socialImageUploadUrl. There is no header
 * parameter, so applyDefaultHeaders gets null.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class ConfigRequest extends BaseRequest {

    public ConfigRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, ApiEndpoints.socialImageUploadUrl, body, listener, errorListener);
        applyDefaultHeaders(null);
    }
}
