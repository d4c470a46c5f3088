// Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), which no
// registry serves: the video ad network is not rebuilt. A request answers "no ads" (an error
// event on the main thread) unless a test arranged an ad in arrangedAd.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();
    /** Set only by a test: the ad that the next requests fill with; null means no ads. */
    public static volatile Ad arrangedAd;

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a player with no behaviour; the context and container are ignored.
     */
    public static VideoAdPlayer createSdkOwnedPlayer(Context context, ViewGroup container) {
        return new VideoAdPlayer() {};
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new StubIma.DisplayContainer();
    }

    public CompanionAdSlot createCompanionAdSlot() {
        return new StubIma.Companion();
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new StubIma.Settings();
    }

    public AdsRenderingSettings createAdsRenderingSettings() {
        return new StubIma.RenderingSettings();
    }

    public AdsRequest createAdsRequest() {
        return new StubIma.Request();
    }

    /**
     * The context, settings and container are all ignored here.
     */
    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings, AdDisplayContainer container) {
        return new StubIma.Loader();
    }
}
