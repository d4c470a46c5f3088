/*
 * Fetches a url and hands the response body to the listener as text. The charset comes from the
 * Content-Type header through HttpHeaderParser.parseCharset, and is UTF-8 when the header names
 * none. The text is wrapped with the parsed cache headers so the queue can cache it. Any exception
 * while decoding, such as an unknown charset name from Charset.forName, becomes a ParseError
 * instead of a result.
 */
package com.ixvevel.np.android.volley.toolbox;

import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.RawResponse;
import com.ixvevel.np.android.volley.VolleyRequest;

import java.nio.charset.Charset;

/**
 * A GET whose body is read as text in the response's charset.
 */
public class StringRequest extends VolleyRequest<String> {

    /**
     * May be null; deliverResponse then drops the result without calling anything.
     */
    private final NetworkResponse.ResponseListener<String> listener;

    public StringRequest(String url, NetworkResponse.ResponseListener<String> listener,
                         NetworkResponse.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    /**
     * Takes any Method constant, and the body is decoded the same way whatever the verb.
     */
    public StringRequest(int method, String url, NetworkResponse.ResponseListener<String> listener,
                         NetworkResponse.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected NetworkResponse<String> parseNetworkResponse(RawResponse response) {
        try {
            String text = new String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8")));
            return NetworkResponse.success(response, text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return NetworkResponse.error(new ParseError(response, e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse<String> response, String result) {
        // Runs on the queue's delivery thread, and only for parses that succeeded.
        if (listener != null) listener.onResponse(response, result);
    }
}
