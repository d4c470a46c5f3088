/*
 * Forwards api as the method, name as the URL and params as the body to the base constructor, then
 * calls applyDefaultHeaders with null.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import org.json.JSONObject;

public class UrlNoBodyRequest extends BaseRequest {

    public UrlNoBodyRequest(int api, String name, JSONObject params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(api, name, params, listener, errorListener);
        applyDefaultHeaders(null);
    }
}
