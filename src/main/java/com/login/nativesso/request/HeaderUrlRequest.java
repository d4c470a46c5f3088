/*
 * Sends the body with the caller's method to the URL given last in the constructor, then hands the
 * caller's headers to applyDefaultHeaders.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

public class HeaderUrlRequest extends BaseRequest {
    public HeaderUrlRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers, String url) {
        super(method, url, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }
}
