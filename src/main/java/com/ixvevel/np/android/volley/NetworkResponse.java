/*
 * A response either holds a result with a null error, or holds an error with a null result and
 * cache entry; isSuccess tells the two apart by the error alone. The request id, cache key and
 * refresh flag are derived from rawResponse and its request, which are assigned after
 * construction. Until then they read 0, null and false.
 */
package com.ixvevel.np.android.volley;

import com.android.volley.Cache;
import com.android.volley.VolleyError;

/**
 * The parsed result of a request, or its error, as handed to the app's listeners together with
 * the result itself.
 */
public class NetworkResponse<T> {

    /** Gets the response and its parsed result. */
    public interface ResponseListener<T> {
        void onResponse(NetworkResponse<T> response, T result);
    }

    /** Gets the error of a request that failed, with the raw response it failed on. */
    public interface ErrorListener extends com.android.volley.Response.ErrorListener {
        void onError(com.ixvevel.np.android.volley.VolleyError error);

        /** Volley's errors reach onError as the app's error, carrying the raw response. */
        @Override
        default void onErrorResponse(VolleyError error) {
            // An app error passes through as is. Any other volley error is wrapped, keeping its
            // raw network response when it has one and null otherwise.
            onError(error instanceof com.ixvevel.np.android.volley.VolleyError
                    ? (com.ixvevel.np.android.volley.VolleyError) error
                    : new com.ixvevel.np.android.volley.VolleyError(error.networkResponse != null
                    ? new RawResponse(error.networkResponse) : null, error));
        }
    }

    public final T result;
    /** The raw response this was parsed from; set by the request that parsed it. */
    public RawResponse rawResponse;
    private boolean intermediate;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;

    /**
     * Private, so responses are made only through success and error.
     */
    private NetworkResponse(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> NetworkResponse<T> success(RawResponse response, T result, Cache.Entry cacheEntry) {
        return new NetworkResponse<>(result, cacheEntry, null);
    }

    public static <T> NetworkResponse<T> error(VolleyError error) {
        return new NetworkResponse<>(null, null, error);
    }

    public int getRequestId() {
        return rawResponse != null && rawResponse.request != null ? rawResponse.request.getRequestId() : 0;
    }

    public String getCacheKey() {
        return rawResponse != null && rawResponse.request != null ? rawResponse.request.getCacheKey() : null;
    }

    /** A cached response delivered while a fresh one is still being fetched. */
    public boolean isIntermediate() {
        return intermediate;
    }

    /**
     * Package-private, so only this package marks a response intermediate; the flag starts false.
     */
    void setIntermediate(boolean intermediate) {
        this.intermediate = intermediate;
    }

    /** A response to a request that was sent again to reload its data. */
    public boolean isRefresh() {
        return rawResponse != null && rawResponse.request != null && rawResponse.request.getRequestMode() == 1;
    }

    public boolean isSuccess() {
        // A success built with a null result still counts as a success.
        return error == null;
    }
}
