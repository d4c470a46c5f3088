// Stand-in for play-services-ads (not served): the native / banner ad loader. A load answers no
// fill, on the main thread, unless a test arranged a NativeAd in MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Builder b;
    private boolean loading;

    AdLoader(Builder b) { this.b = b; }

    public boolean isLoading() { return loading; }

    public void loadAd(AdRequest request) { loadAds(request, 1); }

    public void loadAds(AdRequest request, int count) {
        loading = true;
        // Read at the call; isLoading stays true until the posted answer runs.
        final NativeAd ad = StubAnswers.arrangedNative();
        StubAnswers.post(() -> {
            loading = false;
            if (ad != null && b.nativeListener != null) {
                // Hands the same NativeAd instance to the listener count times.
                for (int i = 0; i < count; i++) b.nativeListener.onNativeAdLoaded(ad);
            } else if (b.adListener != null) {
                b.adListener.onAdFailedToLoad(StubAnswers.noFill());
            }
        });
    }

    public static class Builder {
        final Context context;
        final String adUnitId;
        NativeAd.OnNativeAdLoadedListener nativeListener;
        OnAdManagerAdViewLoadedListener bannerListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener l) {
            nativeListener = l;
            return this;
        }

        /**
         * The sizes are ignored here, and this listener is never called.
         */
        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener l, AdSize... sizes) {
            bannerListener = l;
            return this;
        }

        public Builder withAdListener(AdListener l) {
            adListener = l;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public Builder withAdManagerAdViewOptions(AdManagerAdViewOptions options) { return this; }

        public AdLoader build() { return new AdLoader(this); }
    }
}
