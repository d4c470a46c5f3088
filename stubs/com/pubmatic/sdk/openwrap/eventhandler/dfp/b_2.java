// Stand-in for the OpenWrap SDK (com.pubmatic.sdk, its short names as the code imports them),
// which no registry serves: the header-bidding network is not rebuilt. The Ad Manager interstitial event handler: with
// no bid, it loads the Ad Manager interstitial itself, letting s()'s listener add targeting.
package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import android.app.Activity;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pubmatic.sdk.openwrap.core.d_2;

public class b_2 {
    private final Activity activity;
    private final String adUnitId;
    private a configListener;

    public interface a {
        void configure(AdManagerAdRequest.Builder builder, d_2 bid);
    }

    public b_2(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void s(a listener) { configListener = listener; }

    public void load(InterstitialAdLoadCallback callback) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // The bid is always null, while the real handler gives the configure listener the winning
        // OpenWrap bid.
        if (configListener != null) configListener.configure(builder, null);
        InterstitialAd.load(activity, adUnitId, builder.build(), callback);
    }
}
