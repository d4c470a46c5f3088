// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry serves: the ad
// network is not rebuilt. A load answers no fill on the main thread unless
// a test set AudienceNetworkAds.arrangedFill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private boolean loaded;

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() { return placementId; }

    public boolean isAdLoaded() { return loaded; }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        // Read when loadAd is called, not when the answer is posted, so a later change affects
        // only later loads.
        final boolean fill = AudienceNetworkAds.arrangedFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAdListener l = config.listener;
            if (l == null) return;
            if (fill) {
                loaded = true;
                l.onAdLoaded(this);
            } else {
                l.onError(this, AdError.NO_FILL);
            }
        });
    }

    /**
     * Null here even after an arranged fill, unlike a loaded real ad.
     */
    public String getAdHeadline() { return null; }

    public String getAdBodyText() { return null; }

    public String getAdCallToAction() { return null; }

    public String getAdvertiserName() { return null; }

    public String getSponsoredTranslation() { return null; }

    public boolean hasCallToAction() { return false; }

    public void unregisterView() {}

    public void destroy() { loaded = false; }

    public static final class NativeAdLoadConfigBuilder {
        private final NativeLoadAdConfig config = new NativeLoadAdConfig();

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener l) {
            config.listener = l;
            return this;
        }

        public NativeAdLoadConfigBuilder withBid(String bid) {
            config.bid = bid;
            return this;
        }

        public NativeLoadAdConfig build() { return config; }
    }

    public static final class NativeLoadAdConfig {
        NativeAdListener listener;
        String bid;
    }
}
