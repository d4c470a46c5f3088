package com.ixvevel.np.shared.application;

import android.content.Context;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.toolbox.HttpStack;
import com.ixvevel.np.networking.VolleyRequestManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.analytics.NetworkSpeedTracker;
import com.ixvevel.np.shared.colombia.RoutingHttpStack;

import j.x;

public class AnalyticsResponseDelivery extends VolleyRequestManager {
    private final Context appContext;

    public AnalyticsResponseDelivery(final Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    private void trackResponseEvent(final VolleyRequest<?> request, final NetworkResponse<?> response) {
        try {
            if (!response.isSuccess() && request.shouldTrack()) {
                NetworkSpeedTracker.create()
                        .setLoadTimeMillis(response.stats.loadTime)
                        .setUrl(request.getUrl())
                        .reportSpeed(appContext);
            }
        } catch(final Exception ex) {
            AppLogger.printException(ex);
        }
    }

    @Override
    public void deliverResponse(final VolleyRequest<?> request, final NetworkResponse<?> response, final Object errorObject) {
        super.deliverResponse(request, response, errorObject);
        if (isOffline()) {
            trackResponseEvent(request, response);
        }
    }

    @Override
    protected HttpStack createStack(final x okHttpClient, final HttpStack currentStack) {
        return new RoutingHttpStack(okHttpClient, currentStack);
    }
}
