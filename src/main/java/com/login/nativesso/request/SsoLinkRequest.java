/*
 * Sends an email, mobile and ssoid body, built by buildSsoLinkJson, to
 * ApiEndpoints.resendSignUpOtpUrl with the caller's method and headers.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class SsoLinkRequest extends BaseRequest {
    public SsoLinkRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, ApiEndpoints.resendSignUpOtpUrl, body, listener, errorListener);
        applyDefaultHeaders(headers);
    }

    /**
     * Any exception from put is printed and swallowed, so callers still get an object back. The
     * sso argument lands under the ssoid key.
     */
    public static JSONObject buildSsoLinkJson(String email, String mobile, String sso) {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("mobile", mobile);
            params.put("ssoid", sso);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
