package com.ixvevel.np.android.volley;

import com.android.volley.Header;

import java.util.List;

/**
 * The bytes and headers that came back for a request, as the requests of the app parse them.
 */
public class RawResponse extends com.android.volley.NetworkResponse {

    public RawResponse(com.android.volley.NetworkResponse response) {
        super(response.statusCode, response.data, response.notModified, response.networkTimeMs,
                response.allHeaders);
    }

    public RawResponse(int statusCode, byte[] data, boolean notModified, long networkTimeMs, List<Header> allHeaders) {
        super(statusCode, data, notModified, networkTimeMs, allHeaders);
    }
}
