/*
 * Stand-in for Xiaomi's GetApps install-referrer client (com.miui.referrer:homereferrer, not served
 * by any registry). The bundled AppsFlyer SDK links against it and asks it for the install referrer
 * at start. This file: how the client reports the outcome of its connection.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
