/* Missing class of the bundled login SDK: a reply that fails the SDK's security checks. */
package com.login.nativesso.exception;

public class SecurityException extends RuntimeException {
    public SecurityException(String message) {
        super(message);
    }
}
