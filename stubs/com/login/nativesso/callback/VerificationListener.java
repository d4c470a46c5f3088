/* Missing class of the bundled login SDK: a callback of its client. */
package com.login.nativesso.callback;

import com.login.nativesso.model.SsoError;

import network.client.core.model.ConnectivityNetworkInfo;

public interface VerificationListener {
    void onSuccess();

    void onError(ConnectivityNetworkInfo connectivityNetworkInfo);

    void onFailure(SsoError ssoError);
}
