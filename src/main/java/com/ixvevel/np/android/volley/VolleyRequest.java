package com.ixvevel.np.android.volley;

import com.android.volley.Response;

/**
 * A request of the app on the volley queue: subclasses read the raw response into a
 * NetworkResponse and hand it, with its result, to their listener.
 */
public abstract class VolleyRequest<T> extends com.android.volley.Request<T> {

    private NetworkResponse<T> parsed;
    private Priority priority = Priority.NORMAL;

    public VolleyRequest(int method, String url, NetworkResponse.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    protected abstract NetworkResponse<T> parseNetworkResponse(RawResponse response);

    protected abstract void deliverResponse(NetworkResponse<T> response, T result);

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /** The number of retries the retry policy gives this request, kept with its timeout. */
    public void setMaxRetries(int maxRetries) {
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(getTimeoutMs(), maxRetries,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected final Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        NetworkResponse<T> result = parseNetworkResponse(new RawResponse(response));
        synchronized (this) {
            parsed = result;
        }
        return result.isSuccess() ? Response.success(result.result, result.cacheEntry) : Response.error(result.error);
    }

    @Override
    protected final void deliverResponse(T result) {
        NetworkResponse<T> response;
        synchronized (this) {
            response = parsed;
        }
        deliverResponse(response, result);
    }
}
