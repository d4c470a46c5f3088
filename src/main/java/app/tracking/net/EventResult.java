/*
 * Holds the outcome of a dispatched event: either an ErrorCode, or a message with a numeric code,
 * which stays 0 when only the ErrorCode constructor is used.
 */
package app.tracking.net;

import com.ixvevel.colombia.android.network.ErrorCode;

public class EventResult {
    public String message = null;
    public int code = 0;
    public ErrorCode errorCode;

    public EventResult(ErrorCode errCode) {
        errorCode = errCode;
    }

    public int getCode() {
        return code;
    }

    public EventResult(String msg, int code) {
        this.message = msg;
        this.code = code;
    }
}
