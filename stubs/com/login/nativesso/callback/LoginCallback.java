/* Missing class of the bundled login SDK: a login callback. The app's screens implement it in the
   SDK's newer form (onSuccess, onApiError, onNetworkError) and SsoManager in the older one
   (onProfileReceived, onError, onException); each form reaches the other through the defaults. */
package com.login.nativesso.callback;

import com.login.nativesso.model.ApiError;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.truecaller.android.sdk.TrueProfile;

import identity.sdk.client.listener.SsoException;
import network.client.core.model.ConnectivityNetworkInfo;

public interface LoginCallback extends SsoUserListener {
    default void onProfileReceived(TrueProfile profile) {
    }

    /** The SDK's reply handler reports a verified profile under this name. */
    default void onSuccess(TrueProfile profile) {
        onProfileReceived(profile);
    }

    default void onSuccess(LoginUser user) {
    }

    default void onApiError(ApiError error) {
    }

    default void onNetworkError(ConnectivityNetworkInfo networkInfo) {
    }

    @Override
    default void onUserLoaded(LoginUser user) {
        onSuccess(user);
    }

    @Override
    default void onError(SsoError error) {
        onApiError(error);
    }

    @Override
    default void onException(SsoException exception) {
        onNetworkError(new ConnectivityNetworkInfo(exception.getCode()));
    }
}
