// Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), which no
// registry serves: the video ad network is not rebuilt.
package com.google.ads.interactivemedia.v3.api;

public interface AdsRequest {
    void setAdTagUrl(String url);

    String getAdTagUrl();

    void setAdsResponse(String response);

    void setContentTitle(String title);

    void setContentDuration(float seconds);

    void setContentUrl(String url);

    void setVastLoadTimeout(float millis);
}
