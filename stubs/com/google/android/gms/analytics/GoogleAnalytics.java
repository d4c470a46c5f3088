// Stand-in for Google Analytics (play-services-analytics-impl is not served): hands out trackers
// that post their hits, as measurement-protocol form fields, to the collect endpoint that
// R.string.ga_collect_url names (the local stand-in server here); an opted-out app sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

import com.ixvevel.np.shared.R;

import java.util.UUID;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        instance.collectUrl = context.getString(R.string.ga_collect_url);
        return instance;
    }

    private boolean appOptOut;
    volatile String collectUrl;
    /**
     * A new client id is made on each process start, while the real library keeps one across
     * launches.
     */
    final String clientId = UUID.randomUUID().toString();

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
