/*
 * Shared header, response and error handling that NimbusHttpClient delegates to. Headers carry the
 * OpenRTB version, instance id and API key. Responses are logged and forwarded, and error codes
 * become NimbusError values passed to the error listener.
 */
package com.valtator.request;

import android.util.Log;

import com.valtator.Nimbus;
import com.valtator.NimbusError;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * A static util class that holds common logic between different HTTP implementations.
 * <p>
 * This class should not be used or created directly.
 */
public final class HttpHelper {
    /**
     * Builds a new mutable map on each call, so a caller can add entries without affecting others.
     */
    public static Map buildHeaders(RequestSender.Handler2 handler) {
        final Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("X-Openrtb-Version", "2.5");
        requestHeaders.put("Nimbus-Instance-Id", Nimbus.getInstanceId());
        requestHeaders.put("Nimbus-Api-Key", Nimbus.getApiKey());

        return requestHeaders;
    }

    /**
     * Logs network, auction id and type at INFO, then hands the response to the listener on the
     * calling thread.
     */
    public static void handleResponse(RequestSender.Handler2 handler, AdResponse adResponse, AdResponse.Listener listener) {
        Nimbus.log(
                Log.INFO,
                String.format("Network: %s | ID: %s | %s",
                        adResponse.network,
                        adResponse.auction_id,
                        adResponse.type
                )
        );
        listener.onAdResponse(adResponse);
    }

    public static void handleError(RequestSender.Handler2 handler, int code, Exception exception, NimbusError.ErrorListener listener) {
        NimbusError.ErrorType errorType;
        String message;
        // -2 marks a response that arrived but could not be handled. Only 404 becomes NO_BID;
        // every other code, including -1 for a failed connection and server errors such as 500,
        // reports an unknown network error.
        switch(code) {
            case -2:
                errorType = NimbusError.ErrorType.NETWORK_ERROR;
                message = "Error parsing Acme response";
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                errorType = NimbusError.ErrorType.NO_BID;
                message = "No bid for request";
                break;
            case 429:
                errorType = NimbusError.ErrorType.NETWORK_ERROR;
                message = "Too many requests";
                break;
            default:
                errorType = NimbusError.ErrorType.NETWORK_ERROR;
                message = "Unknown network error";
                break;
        }

        listener.onError(new NimbusError(errorType, message, exception));
    }
}
