/* Missing class of the bundled login SDK: an error code and message from the login server. */
package com.login.nativesso.model;

public class ApiError {
    public final int code;
    public final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
