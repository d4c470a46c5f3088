/*
 * Sends an OAuth login body to ApiEndpoints.linkSocialUrl with the caller's method. It takes no
 * header map and passes null to applyDefaultHeaders.
 */
package com.login.nativesso.request;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.login.nativesso.config.ApiEndpoints;

public class OauthLoginRequest extends BaseRequest {
    public OauthLoginRequest(int method, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, ApiEndpoints.linkSocialUrl, body, listener, errorListener);
        applyDefaultHeaders(null);
    }

    /**
     * Keys are filled by argument position: token goes to accessToken, clientId to oauthId, and
     * oauthId to oauthSiteId.
     */
    public static JSONObject buildOauthLoginJson(String token, String clientId, String oauthId) {
        JSONObject json = new JSONObject();
        try {
            json.put("accessToken", token);
            json.put("oauthId", clientId);
            json.put("oauthSiteId", oauthId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
