/* Missing class of the bundled login SDK: a callback of its client. */
package com.login.nativesso.callback;

import com.login.nativesso.model.SsoError;

import identity.sdk.client.listener.SsoException;
import com.truecaller.android.sdk.TrueProfile;

public interface LoginCallback {
    void onProfileReceived(TrueProfile profile);

    void onError(SsoError error);

    /** The SDK's reply handler reports a verified profile under this name. */
    default void onSuccess(TrueProfile profile) {
        onProfileReceived(profile);
    }

    void onException(SsoException exception);
}
