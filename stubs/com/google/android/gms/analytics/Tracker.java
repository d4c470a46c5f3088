// Stand-in for Google Analytics' tracker: the analytics back end is not reached; hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    private String screenName;
    private boolean anonymizeIp;

    public void enableExceptionReporting(boolean enable) {}

    public void setAnonymizeIp(boolean anonymize) {
        anonymizeIp = anonymize;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {}
}
