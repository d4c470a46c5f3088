// Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), which no
// registry serves: the video ad network is not rebuilt.
package com.google.ads.interactivemedia.v3.api;

public interface ImaSdkSettings {
    void setLanguage(String language);

    void setAutoPlayAdBreaks(boolean autoPlay);

    void setPlayerType(String type);

    void setPlayerVersion(String version);

    void setDebugMode(boolean debug);
}
