/*
 * Sends the caller's method and body to ApiEndpoints.signOutUserUrl and hands the caller's headers
 * to the inherited applyDefaultHeaders. This class has no body builder.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class SimpleGetRequest extends BaseRequest {
    public SimpleGetRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, ApiEndpoints.signOutUserUrl, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }
}
