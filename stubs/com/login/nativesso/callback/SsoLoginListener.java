/* Missing class of the bundled login SDK: a callback of its client. */
package com.login.nativesso.callback;

import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;

public interface SsoLoginListener {
    void onUserDetails(LoginUser user);

    void onError(SsoError error);
}
