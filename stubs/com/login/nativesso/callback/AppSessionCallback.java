/* Missing class of the bundled login SDK: a callback of its client. */
package com.login.nativesso.callback;

import com.login.nativesso.model.SsoError;

import identity.sdk.client.listener.SsoException;
import com.login.nativesso.model.AppSession;

public interface AppSessionCallback {
    void onSessionFound(AppSession appSession);

    void onError(SsoError error);

    void onException(SsoException exception);
}
