package com.valtator.request;

/**
 * Listener notified of every ad request before it is dispatched.
 */
public interface RequestListener {
    /**
     * Fired right before the request is dispatched to the network.
     *
     * @param request an AdRequest2 object that will be dispatched.
     */
    void onRequest(AdRequest2 request);
}
