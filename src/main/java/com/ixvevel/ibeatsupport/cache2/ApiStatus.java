/*
 * Holds a numeric status code and an optional message; the constructor sets only the code, so the
 * message starts null.
 */
package com.ixvevel.ibeatsupport.cache2;

public class ApiStatus {
    private String message;
    private int code;

    public ApiStatus(int statusCode) {

        code = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
