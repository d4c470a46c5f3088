package com.valtator.request;

import android.content.Context;

import com.valtator.NimbusError;
import com.valtator.openrtb.request.App;

public final class RequestDispatcher {
    /**
     * Order matters: device info is applied first so listeners and the sender see the completed
     * request.
     */
    public static <T extends AdResponse.Listener & NimbusError.ErrorListener> void dispatch(
            RequestSender sender,
            Context context,
            AdRequest2 adRequest,
            T listener
    ) {
        AdRequestImpl.applyDeviceInfo(context, adRequest);
        // listeners is copy-on-write, so listeners may be added or removed while this loop runs.
        for (RequestListener requestListener : AdRequestImpl.listeners) {
            requestListener.onRequest(adRequest);
        }
        // httpClient is set by NimbusHttpClient.initialize; dispatching before that has no sender
        // to call.
        AdRequestImpl.httpClient.sendRequest(adRequest, listener);
    }


    /**
     * Sets the default App object used in each dispatched request.
     * If a request is given an App object, it takes precedence over this default.
     *
     * @param app Optional parameter defining the default App object in each dispatched request.
     */
    public static void setDefaultApp(App app) {
        AdRequestImpl.defaultApp = app;
    }
}
