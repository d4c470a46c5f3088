/* Missing class of the bundled login SDK: an error code and message handed to the callbacks. */
package com.login.nativesso.model;

public class SsoError {
    private final int code;
    private final String message;

    public SsoError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
