package com.ixvevel.np.shared.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;

/**
 * Loads one interstitial and reports the result to the callback. The ad reference is cleared on
 * failure and after dismissal.
 */
public class InterstitialAdLoader {
    private final LoadCallback listener;
    private InterstitialAd interstitialAd;

    public InterstitialAdLoader(LoadCallback listener) {
        this.listener = listener;
    }

    /**
     * A show failure is reported through the same path as a load failure, so listeners see both as
     * onAdFailedToLoad.
     */
    private void onLoadFailed(int code) {
        interstitialAd = null;
        if (listener != null) listener.onAdFailedToLoad(code);
    }

    private void notifyLoaded() {
        if (listener != null) listener.onAdLoaded(interstitialAd);
    }

    /**
     * The callbacks are attached before the listener is told the ad loaded, so a show started from
     * onAdLoaded already has them.
     */
    private void setFullScreenCallbacks() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    // A shown ad cannot be reused, so the reference is dropped and a new load is
                    // needed.
                    interstitialAd = null;
                    InterstitialAdManager.logAd("InterstitialAd_onAdDismissedFullScreenContent");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    onLoadFailed(adError.getCode());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            notifyLoaded();
        } else {
            InterstitialAdManager.logAd("InterstitialAd_wasn't ready yet.");
        }
    }

    public void load(final Context context, AdRequest adRequest, final String adUnitId) {
        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                InterstitialAdManager.logAd("InterstitialAd_setFullScreenCallbacks");
                setFullScreenCallbacks();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                onLoadFailed(adError.getCode());
            }
        });
    }

    public interface LoadCallback {
        void onAdLoaded(InterstitialAd interstitialAd);

        void onAdFailedToLoad(int errorCode);
    }
}
