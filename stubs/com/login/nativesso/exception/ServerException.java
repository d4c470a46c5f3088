/* Missing class of the bundled login SDK: a failure reported by the login server. */
package com.login.nativesso.exception;

public class ServerException extends RuntimeException {
    public ServerException(String message) {
        super(message);
    }
}
