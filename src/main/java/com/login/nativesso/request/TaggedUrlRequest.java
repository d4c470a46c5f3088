/*
 * Sends to the URL passed as the last constructor argument with the caller's method and body.
 * Headers are then applied through the inherited applyDefaultHeaders.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

public class TaggedUrlRequest extends BaseRequest {
    public TaggedUrlRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers, String url) {
        super(method, url, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }
}
