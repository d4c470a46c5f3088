/*
 * Volley calls the final parseNetworkResponse on a worker thread. It wraps the bytes in a
 * RawResponse, lets the subclass parse them, and keeps both that result and the Response returned
 * to volley under this object's lock. When volley later calls deliverResponse, the kept result
 * goes to the subclass, so listeners receive the full parse and not only the value.
 * NotifyingExecutorDelivery calls parseOthersAnswer first, so a request answered with another
 * request's Response parses that answer itself.
 */
package com.ixvevel.np.android.volley;

import com.android.volley.Response;

import java.net.HttpURLConnection;

/**
 * A request of the app on the volley queue: subclasses read the raw response into a
 * NetworkResponse and hand it, with its result, to their listener.
 */
public abstract class VolleyRequest<T> extends com.android.volley.Request<T> {

    /**
     * Shared by every request of every subclass, so generated ids start at 1 and only rise.
     */
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_REQUEST_ID =
            new java.util.concurrent.atomic.AtomicInteger();

    /**
     * Written by the parse and read by delivery on another thread, which is why both fields are
     * guarded by the lock.
     */
    private NetworkResponse<T> parsed;
    /** The answer volley got from the parse above, which tells it from another request's answer. */
    private Response<T> parsedAnswer;
    private Priority priority = Priority.NORMAL;
    /** Tells this request apart from the others, for example the failed ones a screen retries. */
    private int requestId = NEXT_REQUEST_ID.incrementAndGet();
    /** 1 when the request is sent again to reload its data. */
    private int requestMode;
    /**
     * Null means the method given to the constructor is used.
     */
    private Integer method;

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

    public int getRequestId() {
        return requestId;
    }

    /** A caller that tells its requests apart by kind gives them a fixed id instead. */
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /** Sends this request with another method (Method.POST, ...) than the one it was made with. */
    public void setMethod(int method) {
        this.method = method;
    }

    @Override
    public int getMethod() {
        return method != null ? method : super.getMethod();
    }

    public int getRequestMode() {
        return requestMode;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    /** The number of retries the retry policy gives this request, kept with its timeout. */
    public void setMaxRetries(int maxRetries) {
        // getTimeoutMs reads the current policy's timeout, so a timeout set earlier is kept; a
        // policy set after this call replaces these retries.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(getTimeoutMs(), maxRetries,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /** Parses a stored response, which keeps the cache entry it was stored with. */
    public NetworkResponse<T> toNetworkResponse(RawResponse raw, com.android.volley.Cache.Entry entry) {
        // Set before parsing so the subclass can reach this request from the response.
        raw.request = this;
        NetworkResponse<T> result = parseNetworkResponse(raw);
        // Only a success takes the stored entry; a failed parse keeps its error and gets no entry.
        if (result.isSuccess() && entry != null) result = NetworkResponse.success(raw, result.result, entry);
        result.rawResponse = raw;
        return result;
    }

    @Override
    protected final Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        RawResponse raw = new RawResponse(response);
        raw.request = this;
        NetworkResponse<T> result = parseNetworkResponse(raw);
        result.rawResponse = raw;
        // Volley only ever sees this plain Response; the full NetworkResponse waits in parsed
        // until delivery.
        Response<T> answer = result.isSuccess() ? Response.success(result.result, result.cacheEntry) : Response.error(result.error);
        synchronized (this) {
            parsed = result;
            parsedAnswer = answer;
        }
        return answer;
    }

    /**
     * Volley answers a request that waited on another with the same cache key with that one's
     * network answer, which this request never parsed: it parses the answer's body for itself (its
     * own model, raw response and request) before the answer is delivered.
     */
    void parseOthersAnswer(Response<?> answer) {
        synchronized (this) {
            // Skips answers this request produced itself, compared by identity, and answers
            // without a cache entry, which have no body to parse.
            if (answer == parsedAnswer || answer.cacheEntry == null) return;
        }
        // A network answer: its network time is not 0, which would mark it as read from the cache.
        parseNetworkResponse(new com.android.volley.NetworkResponse(HttpURLConnection.HTTP_OK, answer.cacheEntry.data, false, -1,
                answer.cacheEntry.allResponseHeaders));
    }

    @Override
    protected final void deliverResponse(T result) {
        NetworkResponse<T> response;
        Response<T> answer;
        synchronized (this) {
            response = parsed;
            answer = parsedAnswer;
        }
        // The cache's answer given while the entry is read again, as volley marks it, is an
        // intermediate one (a network answer's time may be 0 ms too, so that time does not tell).
        if (response != null && answer != null && answer.intermediate) {
            response.setIntermediate(true);
        }
        // A failed parse, or no parse at all, falls back to the value volley handed in; with no
        // parse the subclass receives a null response.
        deliverResponse(response, response != null && response.isSuccess() ? response.result : result);
    }

    /** Errors carry the raw response they failed on and this request. */
    @Override
    protected com.android.volley.VolleyError parseNetworkError(com.android.volley.VolleyError volleyError) {
        // Failures with no response, such as a timeout, get an empty body, status 0 and network
        // time -1. The error then still names its request and does not look cached.
        RawResponse raw = volleyError.networkResponse != null ? new RawResponse(volleyError.networkResponse)
                : new RawResponse(0, new byte[0], false, -1, java.util.Collections.emptyList());
        raw.request = this;
        return new VolleyError(raw, volleyError);
    }

    /** The list page this request loads, for screens that load a list page by page. */
    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /** A tag a screen sets to tell the responses of its different feeds apart; 0 for list pages. */
    private int requestType;

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
}
