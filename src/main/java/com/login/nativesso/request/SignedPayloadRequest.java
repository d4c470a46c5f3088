/*
 * Always POSTs to a fixed ApiEndpoints URL a body holding a payload and its signature, built by
 * buildSignedPayloadJson. It accepts no method or headers from the caller.
 */
package com.login.nativesso.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class SignedPayloadRequest extends BaseRequest {
    public SignedPayloadRequest(JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, ApiEndpoints.truecallerUrl, body, listener, errorListener);
        applyDefaultHeaders(null);
    }

    /**
     * Catches any Exception, not only JSONException, prints it, and still returns the object with
     * whatever keys were set. Null arguments are left out.
     */
    public static JSONObject buildSignedPayloadJson(String truePayload, String signature) {
        JSONObject params = new JSONObject();
        try {
            params.put("payload", truePayload);
            params.put("signature", signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
