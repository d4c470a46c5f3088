/*
 * Wraps volley's ExecutorDelivery so that a VolleyRequest can parse an answer it shares with
 * another request before that answer is posted. The owner is told about each response and error
 * after it has been handed to the handler. That call happens on the thread that calls postResponse
 * or postError, and it can come before the handler runs the delivery.
 */
package com.ixvevel.np.android.volley;

import android.os.Handler;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Delivers results on the handler's thread, as volley's ExecutorDelivery does, and tells the
 * queue's owner about each delivered response and error.
 */
public class NotifyingExecutorDelivery extends ExecutorDelivery {

    /** The owner of a queue, told about each response and error delivered. */
    public interface Listener {
        void onResponseDelivered(Request<?> request, Response<?> response, Object relatedObject);

        void onErrorDelivered(Request<?> request, VolleyError error);
    }

    private final Listener owner;

    public NotifyingExecutorDelivery(Handler handler, Listener owner) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
        // This must run before super.postResponse, because the posted delivery reads what this
        // parse stores.
        if (request instanceof VolleyRequest) ((VolleyRequest<?>) request).parseOthersAnswer(response);
        super.postResponse(request, response, runnable);
        if (owner != null) {
            // relatedObject is always null from this class.
            owner.onResponseDelivered(request, response, null);
        }
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        super.postError(request, error);
        if (owner != null) {
            owner.onErrorDelivered(request, error);
        }
    }
}
