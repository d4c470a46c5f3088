// Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), which no
// registry serves: the video ad network is not rebuilt.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void init();

    void init(AdsRenderingSettings settings);

    void start();

    void pause();

    void resume();

    void skip();

    void discardAdBreak();

    void destroy();

    void addAdErrorListener(AdErrorEvent.AdErrorListener l);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener l);

    void addAdEventListener(AdEvent.AdEventListener l);

    void removeAdEventListener(AdEvent.AdEventListener l);
}
