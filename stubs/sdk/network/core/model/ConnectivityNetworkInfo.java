/* Stand-in for the login SDK's network error model (the SDK is not served). */
package sdk.network.core.model;

public class ConnectivityNetworkInfo {
    private final String message;

    public ConnectivityNetworkInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
