/* Missing class of the bundled login SDK: a callback of its client. */
package com.login.nativesso.callback;

import com.login.nativesso.model.SsoError;

import identity.sdk.client.listener.SsoException;

public interface CrossLoginCallback {
    void onSuccess();

    void onError(SsoError error);

    void onException(SsoException exception);
}
