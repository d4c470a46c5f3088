/*
 * Runs one GAM ad load for an ItemResponse and settles it with the first of four outcomes to
 * arrive: a native ad, a banner view, a load error or the countdown expiring. The shared
 * TimeoutTimer's cancelled flag decides the outcome. Each listener checks it before acting and
 * sets it when it acts, so later arrivals are dropped and a late ad is destroyed. A success
 * attaches a GoogleNativeAd to the ItemResponse and posts onItemLoaded to the main thread, while
 * an error or timeout goes to the FailureCallback. Each of these outcomes ends in removeRequest,
 * which tells the owning RemoveGAMRequestListener and then clear releases the listeners and the
 * timer.
 */
package com.ixvevel.colombia.android.adapters;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.internal.ContextHolder;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;
import com.ixvevel.colombia.android.service.AdRequestResponse;
import com.ixvevel.colombia.android.service.AdSize;
import com.ixvevel.colombia.android.service.BaseAdRequest;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.ColombiaAdRequest;
import com.ixvevel.colombia.android.service.ItemResponse;

class GAMRequest {
    /**
     * The three load listeners and the timer are kept so clear can release them; all four are
     * created per requestGAM call and the listeners share that one timer.
     */
    private GamAdListener adListener;
    private BannerLoadedListener adManagerAdViewLoadedListener;
    private TimeoutTimer countDownTimer;
    private NativeLoadedListener onNativeAdLoadedListener;
    private RemoveGAMRequestListener removeGAMRequestListener;

    public GAMRequest(RemoveGAMRequestListener removeGAMRequestListener) {
        this.removeGAMRequestListener = removeGAMRequestListener;
    }

    /**
     * Releasing sets each listener's destroyed flag, so SDK callbacks that still come after the
     * request ended are ignored and an ad delivered then is destroyed. Disposing the timer cancels
     * it so onFinish cannot report a timeout later. Nulling removeGAMRequestListener means a
     * second removeRequest only clears again and does not notify the owner twice.
     */
    public void clear() {
        TimeoutTimer timeoutTimer = this.countDownTimer;
        if (timeoutTimer != null) {
            timeoutTimer.dispose();
        }
        GamAdListener gamAdListener = this.adListener;
        if (gamAdListener != null) {
            gamAdListener.release();
        }
        NativeLoadedListener nativeLoadedListener = this.onNativeAdLoadedListener;
        if (nativeLoadedListener != null) {
            nativeLoadedListener.release();
        }
        BannerLoadedListener bannerLoadedListener = this.adManagerAdViewLoadedListener;
        if (bannerLoadedListener != null) {
            bannerLoadedListener.release();
        }
        this.onNativeAdLoadedListener = null;
        this.adManagerAdViewLoadedListener = null;
        this.adListener = null;
        this.countDownTimer = null;
        this.removeGAMRequestListener = null;
    }

    /**
     * The owner is notified only when both the listener and the manager are non-null, but clear
     * runs in every case, so a response without an ad manager still releases this request.
     */
    public void removeRequest(ColombiaAdManager colombiaAdManager) {
        RemoveGAMRequestListener removeGAMRequestListener = this.removeGAMRequestListener;
        if (removeGAMRequestListener != null && colombiaAdManager != null) {
            removeGAMRequestListener.removeRequest(colombiaAdManager, this);
        }
        clear();
    }

    /**
     * Precondition: ad_request must be a ColombiaAdRequest, because every failure path casts it.
     * An empty placement id, as StringUtils.isEmpty judges it, fails synchronously through
     * callback before any timer or listener exists.
     */
    public void requestGAM(final BaseAdRequest ad_request, final ItemResponse itemResponse, AdRequestResponse.FailureCallback callback, String placementId, AdSize[] adSizeArr) {
        Log.internal("Col:aos:7.1.0", "GAM ad request initiated");
        if (StringUtils.isEmpty(placementId)) {
            callback.onFailure((ColombiaAdRequest) ad_request, itemResponse, new Exception("GAM error: empty google placement id"));
            return;
        }
        // This is null only when adSizeArr is null or has no elements; a null element inside the
        // array still yields a non-null result.
        com.google.android.gms.ads.AdSize[] adSizeFromGAM = GAMUtils.getAdSizeFromGAM(adSizeArr);
        if (adSizeFromGAM != null) {
            // The 100 ms tick interval has no effect because onTick is empty; only onFinish, after
            // the configured GAM timeout, matters.
            TimeoutTimer timeoutTimer = new TimeoutTimer(ColombiaConfig.getGamTimeout(), 100L, callback, itemResponse, ad_request, this);
            this.countDownTimer = timeoutTimer;
            // The three listeners share this one timer, so whichever fires first can cancel it and
            // make the other two ignore their callbacks.
            this.onNativeAdLoadedListener = new NativeLoadedListener(timeoutTimer, itemResponse, ad_request, this);
            this.adManagerAdViewLoadedListener = new BannerLoadedListener(this.countDownTimer, itemResponse, ad_request, this);
            this.adListener = new GamAdListener(this.countDownTimer, itemResponse, ad_request, callback, this);
            // One loader asks for either a native ad or an Ad Manager banner in any of the
            // converted sizes, so either loaded listener may win; failures arrive through
            // adListener.
            AdLoader adLoader = new AdLoader.Builder(ContextHolder.getContext(), placementId).forNativeAd(this.onNativeAdLoadedListener).forAdManagerAdView(this.adManagerAdViewLoadedListener, adSizeFromGAM).withAdListener(this.adListener).withAdManagerAdViewOptions(new AdManagerAdViewOptions.Builder().build()).build();
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            // The targeting pair comes from a key=value string. For example, "section=news" splits
            // into ["section", "news"] and is added as custom targeting. "section=" yields only
            // ["section"] and "=news" has an empty key, so both are skipped. Parts after the
            // second are ignored.
            String[] gam = GAMUtils.getGam(itemResponse);
            if (gam != null && gam.length > 1 && !gam[0].isEmpty() && !gam[1].isEmpty()) {
                builder.addCustomTargeting(gam[0], gam[1]);
            }
            adLoader.loadAd(builder.build());
            // The timeout window starts only once the load has been issued.
            this.countDownTimer.start();
            return;
        }
        // Reached only when the size conversion returned null, meaning no sizes were supplied.
        callback.onFailure((ColombiaAdRequest) ad_request, itemResponse, new Exception("GAM error: Invalid or null AdSize"));
    }

    /**
     * Receives a loaded native ad. Once release has run, destroyed stays true and every later
     * callback is discarded.
     */
    public static class NativeLoadedListener implements NativeAd.OnNativeAdLoadedListener {
        private BaseAdRequest adRequest;
        private GAMRequest gamRequest;
        private ItemResponse response;
        private TimeoutTimer timeoutTimer;
        private boolean destroyed = false;

        public NativeLoadedListener(TimeoutTimer timeoutTimer, ItemResponse itemResponse, BaseAdRequest ad_request, GAMRequest gamRequest) {
            this.timeoutTimer = timeoutTimer;
            this.response = itemResponse;
            this.adRequest = ad_request;
            this.gamRequest = gamRequest;
        }

        public void release() {
            this.destroyed = true;
            this.timeoutTimer = null;
            this.adRequest = null;
            this.response = null;
            this.gamRequest = null;
        }

        @Override
        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
            try {
                Log.internal("Col:aos:7.1.0", "GAM native ad loaded");
                // destroyed is tested before the timer because release nulls timeoutTimer. A
                // cancelled timer means another outcome or the timeout has already settled the
                // request.
                if (!this.destroyed && !this.timeoutTimer.isCancelled()) {
                    // Cancelling before any other step makes the banner, failure and timeout paths
                    // treat this request as settled.
                    this.timeoutTimer.cancelTimer();
                    this.response.setAdNtwkId("3793");
                    GoogleNativeAd googleNativeAd = new GoogleNativeAd(nativeAd, ColombiaAdManager.ITEM_TYPE.GAM_NATIVE, Boolean.TRUE);
                    googleNativeAd.setItemResponse(this.response);
                    this.response.setPaidItem(googleNativeAd);
                    // Delivery is posted to the main thread, so the item listener runs after this
                    // callback returns. removeRequest then releases this listener, which is why
                    // nothing reads its fields afterwards.
                    GAMUtils.onItemLoadedOnMainThread(this.adRequest, this.response);
                    this.gamRequest.removeRequest(this.response.getAdManager());
                } else if (nativeAd != null) {
                    // A losing or late native ad is destroyed, since no response will take
                    // ownership of it.
                    nativeAd.destroy();
                }
            } catch (Exception e) {
                Log.internal("Col:aos:7.1.0", "Error in onNativeAdLoaded callback. Msg = " + e.getMessage());
            }
        }
    }

    /**
     * Same flow as the native listener, except the winning object is an AdManagerAdView wrapped
     * with ITEM_TYPE.BANNER.
     */
    public static class BannerLoadedListener implements OnAdManagerAdViewLoadedListener {
        private BaseAdRequest adRequest;
        private GAMRequest gamRequest;
        private ItemResponse response;
        private TimeoutTimer timeoutTimer;
        private boolean destroyed = false;

        public BannerLoadedListener(TimeoutTimer timeoutTimer, ItemResponse itemResponse, BaseAdRequest ad_request, GAMRequest gamRequest) {
            this.timeoutTimer = timeoutTimer;
            this.response = itemResponse;
            this.adRequest = ad_request;
            this.gamRequest = gamRequest;
        }

        public void release() {
            this.destroyed = true;
            this.timeoutTimer = null;
            this.adRequest = null;
            this.response = null;
            this.gamRequest = null;
        }

        @Override
        public void onAdManagerAdViewLoaded(AdManagerAdView adManagerAdView) {
            try {
                Log.internal("Col:aos:7.1.0", "GAM banner ad loaded");
                // destroyed is checked first because release nulls the timer.
                if (!this.destroyed && !this.timeoutTimer.isCancelled()) {
                    this.timeoutTimer.cancelTimer();
                    this.response.setAdNtwkId("3793");
                    GoogleNativeAd googleNativeAd = new GoogleNativeAd(adManagerAdView, ColombiaAdManager.ITEM_TYPE.BANNER, Boolean.TRUE);
                    googleNativeAd.setItemResponse(this.response);
                    this.response.setPaidItem(googleNativeAd);
                    GAMUtils.onItemLoadedOnMainThread(this.adRequest, this.response);
                    this.gamRequest.removeRequest(this.response.getAdManager());
                } else if (adManagerAdView != null) {
                    // A banner view that arrives after the request is settled is destroyed rather
                    // than left without an owner.
                    adManagerAdView.destroy();
                }
            } catch (Exception e) {
                Log.internal("Col:aos:7.1.0", "Error in onAdManagerAdViewLoaded callback. Msg = " + e.getMessage());
            }
        }
    }

    /**
     * Handles only load failures; successes arrive through the two loaded listeners.
     */
    public static class GamAdListener extends AdListener {
        private BaseAdRequest adRequest;
        private AdRequestResponse.FailureCallback callback;
        private GAMRequest gamRequest;
        private ItemResponse response;
        private TimeoutTimer timeoutTimer;
        private boolean destroyed = false;

        public GamAdListener(TimeoutTimer timeoutTimer, ItemResponse itemResponse, BaseAdRequest ad_request, AdRequestResponse.FailureCallback callback, GAMRequest gamRequest) {
            this.timeoutTimer = timeoutTimer;
            this.response = itemResponse;
            this.adRequest = ad_request;
            this.callback = callback;
            this.gamRequest = gamRequest;
        }

        public void release() {
            this.destroyed = true;
            this.timeoutTimer = null;
            this.adRequest = null;
            this.response = null;
            this.callback = null;
            this.gamRequest = null;
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            try {
                // A failure that comes after another outcome, or after release, is ignored, so it
                // does not follow a result or timeout already reported.
                if (this.destroyed || this.timeoutTimer.isCancelled()) {
                    return;
                }
                this.timeoutTimer.cancelTimer();
                // The reported code comes from ColombiaConfig, not from loadAdError. The SDK's
                // message only goes into the exception, with a fixed text when the error is null.
                ContextHolder.reportError(ColombiaConfig.getGamErrorCode());
                this.callback.onFailure((ColombiaAdRequest) this.adRequest, this.response, new Exception(loadAdError == null ? "GAM error callback" : loadAdError.getMessage()));
                this.gamRequest.removeRequest(this.response.getAdManager());
            } catch (Exception e) {
                Log.internal("Col:aos:7.1.0", "Error in onAdFailedToLoad callback. Msg = " + e.getMessage());
            }
        }
    }

    /**
     * Enforces the overall deadline and carries the cancelled flag that all listeners read.
     * CountDownTimer offers no public way to ask whether it was cancelled, so the flag is kept
     * here. Its accessors are synchronized so that callback threads and the timer see the same
     * value.
     */
    public static class TimeoutTimer extends CountDownTimer {
        private BaseAdRequest adRequest;
        private GAMRequest gamRequest;
        private boolean cancelled = false;
        private AdRequestResponse.FailureCallback callback;
        private ItemResponse response;

        public TimeoutTimer(long millisInFuture, long countDownInterval, AdRequestResponse.FailureCallback callback, ItemResponse itemResponse, BaseAdRequest adRequest, GAMRequest gamRequest) {
            super(millisInFuture, countDownInterval);
            this.callback = callback;
            this.response = itemResponse;
            this.adRequest = adRequest;
            this.gamRequest = gamRequest;
        }

        public synchronized void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        /**
         * Called by clear: cancelling first stops onFinish from firing later, then the references
         * to the request objects are dropped.
         */
        public void dispose() {
            cancelTimer();
            this.callback = null;
            this.adRequest = null;
            this.response = null;
            this.gamRequest = null;
        }

        public synchronized boolean isCancelled() {
            return this.cancelled;
        }

        @Override
        public void onFinish() {
            try {
                // The flag is set before reporting, so any load callback arriving from now on is
                // discarded and its ad destroyed.
                setCancelled(true);
                android.util.Log.i("Col:aos:7.1.0", "GAM request force timeout");
                // The message carries the configured timeout value; for example, a setting of 3000
                // gives "GAM timeout: 3000".
                this.callback.onFailure((ColombiaAdRequest) this.adRequest, this.response, new Exception("GAM timeout: " + ColombiaConfig.getGamTimeout()));
                this.gamRequest.removeRequest(this.response.getAdManager());
            } catch (Exception unused) {
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * cancel() stops the pending onFinish and the flag then marks the request as settled for
         * every listener. Exceptions are swallowed, so callers can cancel without checking the
         * timer's state.
         */
        public void cancelTimer() {
            try {
                cancel();
                setCancelled(true);
            } catch (Exception unused) {
            }
        }
    }
}
