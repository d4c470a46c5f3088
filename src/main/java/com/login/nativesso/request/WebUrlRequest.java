package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * Builds a request whose URL, method and body all come from the caller. The caller's headers are
 * handed to applyDefaultHeaders after construction.
 */
public class WebUrlRequest extends BaseRequest {
    public WebUrlRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers, String url) {
        super(method, url, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }
}
