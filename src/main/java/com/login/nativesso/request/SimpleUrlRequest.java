/*
 * Pairs a URL the caller supplies with the caller's method and body. Once the base constructor
 * returns, the header map is applied through applyDefaultHeaders.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

public class SimpleUrlRequest extends BaseRequest {
    public SimpleUrlRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers, String url) {
        super(method, url, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }
}
