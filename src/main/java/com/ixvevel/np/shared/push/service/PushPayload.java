/*
 * A mutable wrapper around one JSONObject, null until setJson is called; getJson returns the same
 * object, not a copy.
 */
package com.ixvevel.np.shared.push.service;

import org.json.JSONObject;

/**
 * The JSON of one push as NotificationHelper built it; its delivery tracking reads it back.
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
