// Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), which no
// registry serves: the video ad network is not rebuilt.
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {
    void addAdErrorListener(AdErrorEvent.AdErrorListener l);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener l);

    void addAdsLoadedListener(AdsLoadedListener l);

    void removeAdsLoadedListener(AdsLoadedListener l);

    void requestAds(AdsRequest request);

    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
