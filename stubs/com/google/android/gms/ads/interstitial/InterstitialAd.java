// Stand-in for play-services-ads (not served): a full-screen ad. A load answers no fill unless a
// test arranged an InterstitialAd in MobileAds.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.StubAnswers;

public abstract class InterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback cb) {
        final Object ad = MobileAds.arrangedAd;
        StubAnswers.post(() -> {
            if (ad instanceof InterstitialAd) cb.onAdLoaded((InterstitialAd) ad);
            else cb.onAdFailedToLoad(StubAnswers.noFill());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }

    public FullScreenContentCallback getFullScreenContentCallback() { return callback; }

    /** Shows the ad: the stand-in only reports it shown. */
    public void show(Activity activity) {
        // Dismissal, impression and click callbacks never fire in this stub, unlike the real ad,
        // which reports them as the user sees and closes it.
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
