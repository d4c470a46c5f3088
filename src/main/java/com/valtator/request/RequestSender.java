/*
 * Declares the sender contract that NimbusHttpClient implements and a combined listener type for
 * callers.
 */
package com.valtator.request;

import com.valtator.NimbusError;

import java.util.Map;

public interface RequestSender {
    interface Handler2 {
        Map<String, String> getHeaders();

        <T extends com.valtator.request.AdResponse.Listener & com.valtator.NimbusError.ErrorListener>
        void sendRequest(AdRequest2 adRequest, T listener);

        void handleResponse(
                AdResponse adResponse,
                AdResponse.Listener listener
        );

        void handleError(
                int errorCode,
                Exception exception,
                NimbusError.ErrorListener errorListener
        );
    }

    /**
     * Combines both listener interfaces, so one object meets the bound that sendRequest places on
     * its listener.
     */
    interface ResponseListener extends AdResponse.Listener, NimbusError.ErrorListener {
        @Override
        void onError(com.valtator.NimbusError nimbusError);
    }
}
