package com.ixvevel.np.shared.push.service;

import org.json.JSONObject;

/**
 * The push's JSON as received, kept for delivery tracking.
 */
public class PushPayload {

    private JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
