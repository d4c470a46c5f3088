/*
 * Acts as both listeners of one request and as a Future of its NetworkResponse. onResponse and
 * onError store the outcome and wake any thread blocked in get. The outcome fields are guarded by
 * this object's monitor. setRequest must be called for cancel and isCancelled to see the request.
 */
package com.ixvevel.np.android.volley.toolbox;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Listener of one app request that a background thread can wait on: get() blocks until the
 * response or the error has arrived. Must not be waited on from the main thread, which delivers it.
 */
public class RequestFuture<T> implements Future<NetworkResponse<T>>,
        NetworkResponse.ResponseListener<T>, NetworkResponse.ErrorListener {

    private VolleyRequest<?> request;
    private boolean resultReceived;
    private NetworkResponse<T> result;
    private VolleyError error;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<>();
    }

    private RequestFuture() {
    }

    public void setRequest(VolleyRequest<?> request) {
        this.request = request;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // There is nothing to cancel before setRequest, and a request that is finished or already
        // cancelled reports false.
        if (request == null || isDone()) {
            return false;
        }
        request.cancel();
        return true;
    }

    @Override
    public NetworkResponse<T> get() throws InterruptedException, ExecutionException {
        try {
            return doGet(null);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public NetworkResponse<T> get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // For example, 2 seconds becomes 2000 ms. Timeouts under a millisecond round down to 0,
        // which does not wait at all.
        return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    private synchronized NetworkResponse<T> doGet(Long timeoutMs)
            throws InterruptedException, ExecutionException, TimeoutException {
        // An error wins over a result when both have arrived.
        if (error != null) {
            throw new ExecutionException(error);
        }
        if (resultReceived) {
            return result;
        }
        if (timeoutMs == null) {
            while (!isDone()) {
                // wait(0) blocks until notifyAll from onResponse or onError. The loop guards
                // against spurious wakeups.
                wait(0);
            }
        } else if (timeoutMs > 0) {
            // The remaining time is recomputed each round, so wakeups do not extend the deadline.
            long end = System.currentTimeMillis() + timeoutMs;
            while (!isDone() && System.currentTimeMillis() < end) {
                wait(end - System.currentTimeMillis());
            }
        }
        if (error != null) {
            throw new ExecutionException(error);
        }
        // Also reached with a timeout of 0 or less, which checks once without waiting.
        if (!resultReceived) {
            throw new TimeoutException();
        }
        return result;
    }

    @Override
    public boolean isCancelled() {
        return request != null && request.isCanceled();
    }

    @Override
    public synchronized boolean isDone() {
        return resultReceived || error != null || isCancelled();
    }

    @Override
    public synchronized void onResponse(NetworkResponse<T> response, T value) {
        // Only the NetworkResponse is kept and returned by get; the value argument is not stored.
        resultReceived = true;
        result = response;
        notifyAll();
    }

    @Override
    public synchronized void onError(VolleyError error) {
        this.error = error;
        notifyAll();
    }
}
