/*
 * Extends volley's NetworkResponse with a link back to the request that parsed it, plus checks
 * read from its fields: whether it came from the cache, whether its request can still be
 * cancelled, and a hash of its body. A network time of 0 is what marks a cache read. Responses
 * built for errors and for shared answers use -1, so they never count as cached.
 */
package com.ixvevel.np.android.volley;

import com.android.volley.Header;

import java.util.List;

/**
 * The bytes and headers that came back for a request, as the requests of the app parse them.
 */
public class RawResponse extends com.android.volley.NetworkResponse {

    /** The request this response answers; set when the request parses it. */
    public VolleyRequest<?> request;

    public RawResponse(com.android.volley.NetworkResponse response) {
        // Copies every field of volley's response; request stays null until a request sets it.
        super(response.statusCode, response.data, response.notModified, response.networkTimeMs,
                response.allHeaders);
    }

    public RawResponse(int statusCode, byte[] data, boolean notModified, long networkTimeMs, List<Header> allHeaders) {
        super(statusCode, data, notModified, networkTimeMs, allHeaders);
    }

    /** A response rebuilt for the request from stored bytes and headers. */
    public RawResponse(VolleyRequest<?> request, int statusCode, byte[] data, java.util.Map<String, String> headers,
                       boolean notModified, long networkTimeMs) {
        super(statusCode, data, headers, notModified, networkTimeMs);
        this.request = request;
    }

    /** A response read from the cache has no network time. */
    public boolean isFromCache() {
        return networkTimeMs == 0;
    }

    /** A request that its screen may still cancel (it has not been cancelled already). */
    public boolean isCancelable() {
        return request != null && !request.isCanceled();
    }

    /** Equal bodies give equal hashes, so a repeated response can be told apart from new data. */
    public int getContentHash() {
        // A null data array hashes to 0, and any two bodies with the same bytes hash alike.
        return java.util.Arrays.hashCode(data);
    }
}
