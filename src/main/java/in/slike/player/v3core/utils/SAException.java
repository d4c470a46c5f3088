/*
 * Carries a message, an int code and an optional data object. The int-only constructor uses the
 * code's decimal text as the message, so code 404 gives message "404"; the message-only
 * constructor sets code 0.
 */
package in.slike.player.v3core.utils;

/** Error of the player SDK: a message and the SDK's numeric code. */
public class SAException extends Exception {
    private final int code;

    public SAException(String message, int code) {
        super(message);
        this.code = code;
    }

    private Object data;

    public SAException(String message, int code, Object data) {
        this(message, code);
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * The copy keeps the message, the code and the same data reference.
     */
    public SAException(SAException other) {
        this(other.getMessage(), other.code, other.data);
    }

    public SAException(int code) {
        this(String.valueOf(code), code);
    }

    public SAException(String message) {
        this(message, 0);
    }

    public int getCode() {
        return code;
    }
}
