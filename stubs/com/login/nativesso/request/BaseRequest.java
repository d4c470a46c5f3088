/* Missing class of the bundled login SDK: the JSON request that every SDK request extends. */
package com.login.nativesso.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseRequest extends JsonObjectRequest {
    private final Map<String, String> headers = new HashMap<>();

    public BaseRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    public void applyDefaultHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        this.headers.put("platform", "android");
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }
}
