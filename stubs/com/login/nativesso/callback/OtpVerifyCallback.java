/* Missing class of the bundled login SDK: a callback of its client, told whether the login server
   accepted the request (onSuccess) or refused it (onError), or that it could not be reached. */
package com.login.nativesso.callback;

public interface OtpVerifyCallback extends SsoCallback {
}
