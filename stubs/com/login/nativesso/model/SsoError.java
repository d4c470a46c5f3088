/* Missing class of the bundled login SDK: an error code and message handed to the callbacks. */
package com.login.nativesso.model;

public class SsoError extends ApiError {

    public SsoError(int code, String message) {
        super(code, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
