/*
 * Stand-in for Xiaomi's GetApps install-referrer client (com.miui.referrer:homereferrer, not served
 * by any registry). The bundled AppsFlyer SDK links against it and asks it for the install referrer
 * at start. The GetApps store whose service the real client binds to is not on this machine, so a
 * connection always ends with SERVICE_UNAVAILABLE and the client never becomes ready.
 */
package com.miui.referrer.api;

import android.content.Context;

public class GetAppsReferrerClient {

    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 1;
    public static final int FEATURE_NOT_SUPPORTED = 2;
    public static final int DEVELOPER_ERROR = 3;
    public static final int PERMISSION_ERROR = 4;

    public static final Companion Companion = new Companion();

    private final Context context;
    private boolean ready;

    private GetAppsReferrerClient(Context context) {
        this.context = context;
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        ready = false;
        if (listener != null) {
            listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE);
        }
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
    }

    public static final class Companion {

        private Companion() {
        }

        public Builder newBuilder(Context context) {
            return new Builder(context);
        }
    }

    public static final class Builder {

        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public GetAppsReferrerClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new GetAppsReferrerClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }
}
