/*
 * Passes api as the method and name as the URL to the base constructor, then calls
 * applyDefaultHeaders with null.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import org.json.JSONObject;

public class PlainUrlRequest extends BaseRequest {

    public PlainUrlRequest(int api, String name, JSONObject params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(api, name, params, listener, errorListener);
        applyDefaultHeaders(null);
    }
}
