// Stand-in for the OpenWrap SDK (com.pubmatic.sdk, its short names as the code imports them),
// which no registry serves: the header-bidding network is not rebuilt. The interstitial: W() loads through its event
// handler, S() tells whether it is ready, f0() shows it; its listener is a_2.
package com.pubmatic.sdk.openwrap.b;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pubmatic.sdk.common.f_2;
import com.pubmatic.sdk.openwrap.eventhandler.dfp.b_2;

public class a {
    private final Context context;
    private final b_2 handler;
    private a_2 listener;
    private InterstitialAd ad;

    public abstract static class a_2 {
        public void a(a ad) {}

        public void d(a ad, f_2 error) {}

        public void e(a ad, f_2 error) {}

        public void f(a ad) {}

        public void g(a ad) {}
    }

    /**
     * publisherId, profileId and adUnitId are ignored here, though the real interstitial uses them
     * to request bids.
     */
    public a(Context context, String publisherId, int profileId, String adUnitId, b_2 handler) {
        this.context = context;
        this.handler = handler;
    }

    public void e0(a_2 l) { listener = l; }

    public void W() {
        // Loads through the handler with no bid auction first, unlike the real interstitial.
        handler.load(new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd loaded) {
                ad = loaded;
                if (listener != null) listener.g(a.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (listener != null) listener.d(a.this, new f_2(error.getCode(), error.getMessage()));
            }
        });
    }

    public boolean S() { return ad != null; }

    public void f0() {
        if (ad == null || !(context instanceof Activity)) {
            if (listener != null) listener.e(this, new f_2(1001, "Ad not ready"));
            return;
        }
        // Only a failure to show reaches the listener; a and f are never called, while the real
        // interstitial reports its other ad events.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                if (listener != null) listener.e(a.this, new f_2(error.getCode(), error.getMessage()));
            }
        });
        ad.show((Activity) context);
        ad = null;
    }
}
