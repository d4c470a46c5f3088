/*
 * Extends volley's VolleyError by keeping the app's RawResponse alongside the networkResponse
 * field that volley's constructor sets from the same object, and chains the wrapped failure as the
 * cause.
 */
package com.ixvevel.np.android.volley;

/**
 * A failed request together with the raw response it failed on (status, whether it came from the
 * cache, and the request it belongs to), so a screen can tell which of its requests to retry.
 */
public class VolleyError extends com.android.volley.VolleyError {

    private final RawResponse rawResponse;

    public VolleyError(RawResponse rawResponse, Throwable cause) {
        super(rawResponse);
        initCause(cause);
        this.rawResponse = rawResponse;
    }

    public RawResponse getRawResponse() {
        return rawResponse;
    }
}
