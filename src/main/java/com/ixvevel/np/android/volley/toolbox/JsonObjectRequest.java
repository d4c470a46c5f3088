/*
 * Sends a request whose method follows the body: GET when the body is null, otherwise a POST of
 * the body's JSON text in UTF-8. It parses the reply into a JSONObject and delivers it to an
 * optional listener.
 */
package com.ixvevel.np.android.volley.toolbox;

import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.RawResponse;
import com.ixvevel.np.android.volley.VolleyRequest;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Fetches a JSON object: a GET, or a POST of the given body when there is one.
 */
public class JsonObjectRequest extends VolleyRequest<JSONObject> {

    private final JSONObject body;
    private final NetworkResponse.ResponseListener<JSONObject> listener;

    public JsonObjectRequest(String url, JSONObject body, NetworkResponse.ResponseListener<JSONObject> listener,
                             NetworkResponse.ErrorListener errorListener) {
        super(body == null ? Method.GET : Method.POST, url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected NetworkResponse<JSONObject> parseNetworkResponse(RawResponse response) {
        try {
            // The charset comes from the response's Content-Type header, falling back to utf-8
            // when it names none.
            String text = new String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8")));
            return NetworkResponse.success(response, new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, such as an unknown charset or text that is not a JSON object, becomes a
            // ParseError instead of propagating.
            return NetworkResponse.error(new ParseError(response, e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse<JSONObject> response, JSONObject result) {
        if (listener != null) listener.onResponse(response, result);
    }

    @Override
    public String getBodyContentType() {
        // Always UTF-8 JSON, matching how getBody encodes, even for a GET that has no body.
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.toString().getBytes(Charset.forName("utf-8"));
    }
}
