// Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), which no
// registry serves: the video ad network is not rebuilt.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    Ad getAd();

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    enum AdEventType {
        AD_BREAK_FETCH_ERROR, AD_PROGRESS, ALL_ADS_COMPLETED, CLICKED, COMPLETED,
        CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, FIRST_QUARTILE, LOADED, MIDPOINT,
        PAUSED, RESUMED, SKIPPED, STARTED, THIRD_QUARTILE
    }
}
