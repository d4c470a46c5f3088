// Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), which no
// registry serves: the video ad network is not rebuilt.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdId();

    String getCreativeId();

    String getAdvertiserName();

    String getContentType();

    String getTitle();

    boolean isSkippable();

    AdPodInfo getAdPodInfo();

    double getDuration();

    String[] getAdWrapperIds();
}
