/* Missing class of the bundled login SDK: a network failure handed to its callbacks. */
package network.client.core.model;

public class ConnectivityNetworkInfo {
    public final String message;

    public ConnectivityNetworkInfo(String message) {
        this.message = message;
    }
}
