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

    /** Gets the error of a request that failed. */
    public interface ErrorListener extends com.android.volley.Response.ErrorListener {
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;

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

    public boolean isSuccess() {
        return error == null;
    }
}
