// Stand-in for the missing core of the bundled Nimbus ad SDK (com.valtator; the exchange it bids on
// and its entry classes are not in the tree): the ad network is not rebuilt.
package com.valtator;

public class NimbusError extends Exception {
    public enum ErrorType { NOT_INITIALIZED, NO_BID, NETWORK_ERROR, WEBVIEW_ERROR, CONTROLLER_ERROR, RENDERER_ERROR }

    public final ErrorType errorType;

    public NimbusError(ErrorType errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }

    public interface Listener {
        void onError(NimbusError error);
    }

    public interface ErrorListener extends Listener {
    }
}
