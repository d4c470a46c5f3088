// Stand-in for Google Analytics (play-services-analytics-impl is not served): hands out trackers
// that send nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    private boolean appOptOut;

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
