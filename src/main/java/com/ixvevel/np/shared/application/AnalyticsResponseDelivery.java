/*
 * Extends the Volley request manager so that each delivered response that failed, and was not
 * cancelled, reports its network time and URL to NetworkSpeedTracker while the device is online.
 * It also wraps the network stack in a RoutingHttpStack.
 */
package com.ixvevel.np.shared.application;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ixvevel.np.android.volley.toolbox.NetworkAwareHttpStack;
import com.ixvevel.np.networking.VolleyRequestManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.analytics.NetworkSpeedTracker;
import com.ixvevel.np.shared.colombia.RoutingHttpStack;

import okhttp3.OkHttpClient;

public class AnalyticsResponseDelivery extends VolleyRequestManager {
    private final Context appContext;

    public AnalyticsResponseDelivery(final Context context) {
        super(context);
        // Keeps the application context so this long-lived manager does not hold an activity.
        appContext = context.getApplicationContext();
    }

    private void trackResponseEvent(final Request<?> request, final Response<?> response) {
        try {
            // In Volley a failed response has a non-null error, so getNetworkTimeMs is read only
            // on this path; any exception is logged so tracking never interrupts delivery.
            if (!response.isSuccess() && !request.isCanceled()) {
                NetworkSpeedTracker.create()
                        .setLoadTimeMillis(response.error.getNetworkTimeMs())
                        .setUrl(request.getUrl())
                        .reportSpeed(appContext);
            }
        } catch(final Exception ex) {
            AppLogger.printException(ex);
        }
    }

    @Override
    public void onResponseDelivered(final Request<?> request, final Response<?> response, final Object errorObject) {
        super.onResponseDelivered(request, response, errorObject);
        if (!isOffline()) {
            trackResponseEvent(request, response);
        }
    }

    @Override
    protected NetworkAwareHttpStack createStack(final OkHttpClient okHttpClient, final NetworkAwareHttpStack currentStack) {
        return new RoutingHttpStack(okHttpClient, currentStack);
    }
}
