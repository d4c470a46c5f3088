/* Missing class of the bundled login SDK: a network failure handed to its callbacks. */
package network.client.core.model;

public class ConnectivityNetworkInfo {
    /** The error code of the failure, which the app turns into a message. */
    public final int message;

    public ConnectivityNetworkInfo(int message) {
        this.message = message;
    }
}
