/* Stand-in for the login SDK client's exception type (the SDK is not served). */
package identity.sdk.client.listener;

public class SsoException extends Exception {
    public SsoException(String message) {
        super(message);
    }
}
