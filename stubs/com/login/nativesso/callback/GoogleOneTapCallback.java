/* Missing class of the bundled login SDK: a callback of its client. */
package com.login.nativesso.callback;

import com.login.nativesso.model.SsoError;

public interface GoogleOneTapCallback {
    void onSuccess();

    void onError(SsoError error);
}
