// Stand-in for play-services-ads (not served): a rewarded ad. A load answers no fill unless a
// test arranged a RewardedAd in MobileAds.
package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.StubAnswers;

public abstract class RewardedAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback cb) {
        final Object ad = MobileAds.arrangedAd;
        StubAnswers.post(() -> {
            if (ad instanceof RewardedAd) cb.onAdLoaded((RewardedAd) ad);
            else cb.onAdFailedToLoad(StubAnswers.noFill());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }

    public FullScreenContentCallback getFullScreenContentCallback() { return callback; }
}
