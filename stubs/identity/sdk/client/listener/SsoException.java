/* Stand-in for the login SDK client's exception type (the SDK is not served). */
package identity.sdk.client.listener;

public class SsoException extends Exception {
    /** The server's error code, which the app turns into a message; 0 when there is none. */
    private final int code;

    public SsoException(String message) {
        this(0, message);
    }

    public SsoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
