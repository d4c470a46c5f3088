/* Missing class of the bundled login SDK: a callback of its client. */
package com.login.nativesso.callback;

import com.login.nativesso.model.SsoError;

import identity.sdk.client.listener.SsoException;
import com.login.nativesso.model.LoginUser;

public interface SsoUserListener {
    void onUserLoaded(LoginUser user);

    void onError(SsoError error);

    void onException(SsoException exception);
}
