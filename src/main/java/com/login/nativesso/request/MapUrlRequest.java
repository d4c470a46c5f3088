/*
 * Forwards the method, the URL the caller supplies and the body to the base constructor, then
 * applies the caller's header map through the inherited applyDefaultHeaders.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

public class MapUrlRequest extends BaseRequest {

    public MapUrlRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers, String url) {
        super(method, url, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }
}
