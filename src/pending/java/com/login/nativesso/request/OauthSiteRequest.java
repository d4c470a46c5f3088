/*
 * Sends a one-field body to ApiEndpoints.oauthSiteUrl with the caller's method. There is no header
 * parameter, so applyDefaultHeaders gets null.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class OauthSiteRequest extends BaseRequest {
    public OauthSiteRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, ApiEndpoints.oauthSiteUrl, body, listener, errorListener);
        applyDefaultHeaders(null);
    }

    /**
     * Holds only oauthSiteId, so a null oauthId yields an empty JSON object.
     */
    public static JSONObject buildOauthSiteJson(String oauthId) {
        JSONObject json = new JSONObject();
        try {
            json.put("oauthSiteId", oauthId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
