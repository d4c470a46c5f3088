// Stand-in for the app store's referrer client that the attribution SDK (AppsFlyer, served) links
// against and that no registry serves: a device's store service, not rebuilt. This machine has no such
// store, so a connection always reports the feature as not supported.
package com.miui.referrer.api;

import android.content.Context;

public abstract class GetAppsReferrerClient {

    /** Result code of a store that is not on the device. */
    public static final int FEATURE_NOT_SUPPORTED = 2;

    public static final Companion Companion = new Companion();

    public abstract void startConnection(GetAppsReferrerStateListener listener);

    public abstract void endConnection();

    public abstract boolean isReady();

    public abstract GetAppsReferrerDetails getInstallReferrer();

    public static final class Companion {
        public Builder newBuilder(Context context) {
            // The context is ignored here, while the real builder keeps it to reach the store's
            // service.
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient() {
                @Override
                public void startConnection(GetAppsReferrerStateListener listener) {
                    // Always fails at once without binding any service, unlike the real client,
                    // which connects to the store's referrer service.
                    listener.onGetAppsReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
                }

                @Override
                public void endConnection() {
                }

                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public GetAppsReferrerDetails getInstallReferrer() {
                    throw new IllegalStateException("not connected");
                }
            };
        }
    }
}
