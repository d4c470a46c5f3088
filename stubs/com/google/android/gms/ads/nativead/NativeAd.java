// Stand-in for play-services-ads (not served): a native ad's assets. The network gives none
// here; a test arranges one by subclassing this and setting MobileAds.arrangedAd.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    public abstract String getHeadline();

    public String getBody() { return null; }

    public String getCallToAction() { return null; }

    public String getAdvertiser() { return null; }

    public String getStore() { return null; }

    public String getPrice() { return null; }

    public Double getStarRating() { return null; }

    public Image getIcon() { return null; }

    public List<Image> getImages() { return Collections.emptyList(); }

    /**
     * Does nothing here, while the real ad releases its resources.
     */
    public void destroy() {}

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public double getScale() { return 1; }
    }
}
