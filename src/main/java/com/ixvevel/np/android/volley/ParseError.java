/*
 * Builds volley's ParseError from a response and attaches the failure that stopped parsing through
 * initCause, so the bytes and the reason travel together in one error.
 */
package com.ixvevel.np.android.volley;

/**
 * A response that came back but could not be read, with the reason.
 */
public class ParseError extends com.android.volley.ParseError {

    public ParseError(com.android.volley.NetworkResponse response, Throwable cause) {
        super(response);
        initCause(cause);
    }
}
