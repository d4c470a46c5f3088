/* Missing class of the bundled login SDK: a callback of its client. */
package com.login.nativesso.callback;

import com.login.nativesso.model.SsoError;

public interface LoginCallback2 {
    void onSuccess();

    void onFailure(SsoError error);
}
