/*
 * Decides when to request and show a full-screen interstitial, choosing between a DFP path
 * (OpenWrap or AdMob) and a CTN path under daily, session and per-screen frequency caps.
 * refreshShowFlag and setAdConfig decide whether ads may show at all. triggerAdCheck then either
 * shows the ad loaded earlier or counts a screen and starts a new request through
 * requestAdByPriority. A failed DFP load falls back to CTN, and a failed primary CTN load falls
 * back to DFP; a loaded ad is parked in pendingAd until the next check shows it. Daily counts are
 * saved as date-stamped strings so they reset on a new date, while session and screen counts live
 * only in memory.
 */
package com.ixvevel.np.shared.adcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pubmatic.sdk.openwrap.b.a;
import com.pubmatic.sdk.openwrap.eventhandler.dfp.b_2;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.core.base.LifecycleComponent;
import com.ixvevel.np.data.model.ads.CombinedAdConfig;
import com.ixvevel.np.data.model.ads.CtnAdConfig;
import com.ixvevel.np.data.model.ads.DfpAdConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.interstitial.AdTypeInterstitialFragment;
import com.ixvevel.np.shared.interstitial.InterstitialAdLoader;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.ads.AdListener2;
import com.ixvevel.np.shared.ui.ads.AdRequest2;
import com.ixvevel.np.shared.ui.ads.AdSourceCallback;
import com.ixvevel.np.shared.ui.ads.ColombiaRequestBuilder;
import com.ixvevel.np.shared.ui.ads.nativeads.PubMaticListenerAdapter;
import com.ixvevel.np.shared.ui.ads.targeting.NimbusAdHelper;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.web.FragmentHelper;

import app.article.parser.ContentUtils;

import java.util.Locale;

public class InterstitialAdManager {
    /**
     * Stored as "<yyyy-MM-dd>::<count>"; readDailyCount returns the count only while the date part
     * matches today.
     */
    private static final String FCAP_DFP_COUNT = "fCapDfpCount";
    private static final String FCAP_CTN_COUNT = "fcapCtnCount";
    /**
     * Holds an int session counter that refreshShowFlag advances on each new page and resets to 0
     * once it passes the session gap.
     */
    private static final String KEY_INTERSTITIAL_SESSION = "key_interstitial_session";
    private final Context appContext;
    /**
     * Replaced only by an enabled config in setAdConfig; maybeShowAd does nothing while it is
     * null, which keeps the cap checks below from reading a null config.
     */
    private CombinedAdConfig adConfig;
    private boolean shouldShowAd;
    /**
     * Daily counts are read back from preferences in loadAdCounts and raised only in
     * handleAdRequestSuccess.
     */
    private int dfpDailyCount;
    private int ctnDailyCount;
    /**
     * Session counts are not persisted; they are zeroed on a new page and when an ad closes.
     */
    private int dfpSessionCount;
    private int ctnSessionCount;
    /**
     * Screen counts rise on every ad check and drop to 0 when a request starts, when an ad closes
     * or when a new page begins.
     */
    private int screenDfpCount;
    private int screenCtnCount;
    /**
     * 0 means not paused; a loaded ad sets it to 2, which blocks new requests and screen
     * thresholds until resetPauseState or applyPauseLevel sets it back.
     */
    private int pauseLevel = 0;
    /**
     * Set when a request path is chosen; canShowAd discards any loaded ad while it is false, so
     * resetPauseState also cancels in-flight results.
     */
    private boolean adRequested;
    /**
     * Only one ad is held; a later load overwrites an ad that has not been shown yet.
     */
    private PendingAd pendingAd;
    /**
     * Prevents requestAdByPriority from starting a request while a load is outstanding; each load
     * callback clears it.
     */
    private boolean adLoading;

    public InterstitialAdManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.loadAdCounts(context);
    }


    private boolean isAdBlocked() {
        // Returns true, blocking every interstitial, unless AdsPrefManager reports
        // isAppOpenDisabled.
        return !AdsPrefManager.getInstance(this.appContext).isAppOpenDisabled();
    }

    private boolean isPremiumUser(Context context) {
        // Ads are skipped whenever ScreenDialogManager reports a dialog showing for this context.
        return ScreenDialogManager.isDialogShowing(context);
    }

    private boolean isNotPaused() {
        return this.pauseLevel == 0;
    }

    private boolean canShowAd(Context context) {
        // A non-Activity context skips the finishing check, and an Activity that is finishing
        // always gets false.
        if ((!(context instanceof Activity) || !((Activity) context).isFinishing()) &&
                !this.isPremiumUser(context)) {
            SharedPreferences preferences = PrefsHelper.getPrefs(context);
            boolean rfsTopNews = preferences.getBoolean("key_full_size_native_fragment", false);
            boolean canShow = this.adRequested && !rfsTopNews;
            // When the full-size native flag is set, the load is dropped and the screen counters
            // restart, so counting begins again from this screen.
            if (rfsTopNews) {
                this.adLoading = false;
                this.resetScreenCounts();
            }
            return canShow;
        } else {
            return false;
        }
    }

    private boolean isCapReached() {
        // Both networks share one total cap: for example 3 DFP plus 2 CTN impressions with
        // getTotalFCap of 5 stops all further requests for the day.
        return this.dfpDailyCount + this.ctnDailyCount >= this.adConfig.getTotalFCap();
    }

    private void addAdMobExtras(AdController adController, String section, AdManagerAdRequest.Builder builder, com.pubmatic.sdk.openwrap.core.d_2 adRequest) {
        // Gives the DFP request built by the OpenWrap handler the same section bundle and keyword
        // that requestAdMobInterstitial uses.
        Bundle bundle = this.buildAdBundle(adController, section);
        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        builder.addKeyword(section);
    }

    private void requestAdByPriority(Context context, String section) {
        if (!this.adLoading) {
            if (this.isCapReached()) {
                return;
            }

            if (!this.isPremiumUser(context)) {

                // One ad slot is created per attempt and shared by the chosen path and its
                // fallbacks.
                AdController adController = this.createAdSlot(context);
                // Priority order: primary DFP, then CTN, then direct DFP. For example, with DFP
                // enabled and screen count 4 over a DFP threshold of 3, but isDfpAllowed false,
                // CTN is tried next; if CTN is not eligible either, isDirectDfpAllowed decides
                // whether a non-primary DFP request is sent.
                if (AdViewHelper.dfpEnabled && this.isLimitExceeded(2) && this.adConfig.isDfpAllowed(this.dfpDailyCount, this.dfpSessionCount)) {
                    this.adRequested = true;
                    this.requestDfpAd(context, adController, section, true);
                } else {
                    if (this.isLimitExceeded(1) && this.adConfig.isCtnAdAllowed(this.ctnDailyCount, this.ctnSessionCount)) {
                        this.adRequested = true;
                        this.requestCtnAdIfEligible(context, adController, section);
                        // Returning here means direct DFP is only considered when CTN was not
                        // chosen.
                        return;
                    }

                    if (AdViewHelper.dfpEnabled && this.isLimitExceeded(2) && this.adConfig.isDirectDfpAllowed(this.dfpDailyCount, this.dfpSessionCount)) {
                        this.adRequested = true;
                        this.requestDfpAd(context, adController, section, false);
                    }

                }
            }
        }
    }

    private void requestCtnAd(Context context, final AdController adController, final String section, boolean isPrimary) {
        CtnAdConfig ctnConfig = this.adConfig.getCtnAd();

        if (this.isCapReached())
            return;
        if (this.isPremiumUser(context))
            return;
        if (ctnConfig == null)
            return;

        if (ctnConfig.isAllowed(this.ctnDailyCount, this.ctnSessionCount) && this.isNotPaused()) {
            // A primary request uses the video ad code; a fallback uses the backfill code.
            String adUnit = isPrimary ? ctnConfig.getCtnVideoAdCode() : ctnConfig.getCtnBackFillAdCode();
            // The screen counters restart when the request is sent, not when the ad shows.
            this.setLoadingAndReset();
            AdsManager adsManager = AdsManager.getInstance(context);
            AdRequest2 adRequest = adsManager.resolveAd(adController, 1, 0);
            this.configureAdRequest(adRequest, adUnit, section);
            adRequest.setPriority(4);
            // Video is enabled only for a primary request and only when the resolved request is a
            // ColombiaRequestBuilder.
            if (adRequest instanceof ColombiaRequestBuilder && isPrimary)
                ((ColombiaRequestBuilder) adRequest).setVideoEnabled(true);
            logAd("CTN AdRequested: " + adUnit);
            adsManager.showAd(context, adController, adRequest, new AdListener2() {

                @Override
                public void onAdLoaded(AdSourceCallback source, Object object) {
                    InterstitialAdManager.this.clearLoadingFlag();
                    // A load is counted only if it passes canShowAd and is non-null; rejected
                    // results are not counted and leave no pending ad.
                    if (InterstitialAdManager.this.canShowAd(context) && object != null) {
                        InterstitialAdManager.logAd("CTN AdLoaded: " + adUnit);
                        ItemResponse response = (ItemResponse) object;
                        // Only a response with at least one paid or organic item is kept. An empty
                        // response is dropped.
                        if ((response.getPaidItems() != null && response.getPaidItems().size() > 0)
                                || (response.getOrganicItems() != null && response.getOrganicItems().size() > 0)) {
                            // Pausing at level 2 makes isNotPaused false, so no further request
                            // starts until the pause is cleared.
                            InterstitialAdManager.this.markPausedAfterRequest();
                            InterstitialAdManager.this.storeCtnAd(adController, response, adUnit);

                        }
                    }

                }

                @Override
                public void onAdFailed(AdSourceCallback source, int errorCode) {
                    InterstitialAdManager.this.clearLoadingFlag();
                    InterstitialAdManager.logAd("CTN AdFailed: " + adUnit);
                    // Only a primary CTN failure falls back to a non-primary DFP request. Chain
                    // for a primary CTN start: CTN video, then DFP direct, then CTN backfill,
                    // which stops because it is not primary.
                    if (context != null && isPrimary) {
                        InterstitialAdManager.this.requestDfpAd(context, adController, section, false);
                    }
                }

                @Override
                public void onItemClicked(Object adItem) {
                    // Clicks on CTN items are handed to NavigationHelper with the same controller.
                    NavigationHelper.openAdItem(adController, adItem);
                }
            });
        }
    }

    private void requestDfpAd(Context context, AdController adController, String section, boolean isPrimary) {
        DfpAdConfig config = this.adConfig.getDfpAd();
        // The cap and dialog checks are repeated here because fallbacks reach this method without
        // going through requestAdByPriority.
        if (this.isCapReached())
            return;
        if (this.isPremiumUser(context))
            return;
        if (context == null)
            return;
        if (config == null)
            return;
        if (config.isAllowed(this.dfpDailyCount, this.dfpSessionCount) && this.isNotPaused()) {
            // The global openWrapEnabled flag chooses between the OpenWrap wrapper and a plain
            // AdMob interstitial load.
            if (AdViewHelper.openWrapEnabled) {
                this.requestOpenWrapAd(context, adController, section, isPrimary, config);
            } else {
                this.requestAdMobInterstitial(context, adController, section, isPrimary, config);
            }
        }
    }


    private void logAdCounts() {
        // Order is daily DFP, daily CTN, session DFP, session CTN.
        logAd(String.format(
                Locale.US, "AdCount:%d:%d :%d:%d",
                this.dfpDailyCount,
                this.ctnDailyCount,
                this.dfpSessionCount,
                this.ctnSessionCount));
    }

    private void logScreenCounts() {
        // The SG field prints the current pause level.
        AppLogger.debug(
                "FULL_SCREEN_COUNT",
                String.format(Locale.US, "DFP:%d CTN:%d SG:%d", this.screenDfpCount, this.screenCtnCount, this.pauseLevel));
    }

    public static void logAd(String msg) {
        AppLogger.debug("FULL_SCREEN_AD", msg);
    }

    private void resetSessionCounts() {
        // Resetting the session also restarts the screen counters.
        this.resetScreenCounts();
        this.dfpSessionCount = this.ctnSessionCount = 0;
    }

    private void saveAdCounts(Context context) {
        SharedPreferences.Editor editor = PrefsHelper.getPrefs(context).edit();
        // The date stamp ties the saved counts to today, so loadAdCounts reads them as 0 on a
        // later date; only daily counts are written.
        String timestamp = ContentUtils.formatNow("yyyy-MM-dd");
        editor.putString(FCAP_DFP_COUNT, timestamp + "::" + this.dfpDailyCount);
        editor.putString(FCAP_CTN_COUNT, timestamp + "::" + this.ctnDailyCount);
        // apply writes asynchronously, so a read right after still sees the in-memory editor
        // values from SharedPreferences.
        editor.apply();

        logAd("saveScreenCount");
        this.logAdCounts();
    }

    private void requestAdMobInterstitial(Context context, final AdController adController, final String section, boolean isPrimary, DfpAdConfig config) {
        final String adUnit = config.getAdCode();
        this.setLoadingAndReset();
        logAd("DFP Requested: " + adUnit);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        Bundle bundle = this.buildAdBundle(adController, section);
        // The section is sent both in the AdMob extras bundle and as a keyword.
        adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        adBuilder.addKeyword(section);
        InterstitialAdLoader loader = new InterstitialAdLoader(new InterstitialAdLoader.LoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                InterstitialAdManager.this.clearLoadingFlag();
                if (InterstitialAdManager.this.canShowAd(context)) {
                    // Pausing and counting happen before the null check, so a success callback
                    // with a null ad still counts toward the caps.
                    InterstitialAdManager.this.markPausedAfterDfp();
                    InterstitialAdManager.logAd("DFP AdLoaded: " + adUnit);
                    InterstitialAdManager.this.handleAdRequestSuccess(2);
                    if (ad != null)
                        InterstitialAdManager.this.storePendingAd(ad, adController);

                }
            }

            @Override
            public void onAdFailedToLoad(int error) {
                InterstitialAdManager.logAd("DFP AdFailed: " + adUnit);
                InterstitialAdManager.this.clearLoadingFlag();
                // isPrimary is passed through, so a primary DFP failure tries the CTN video unit
                // and a direct DFP failure tries the CTN backfill unit.
                InterstitialAdManager.this.requestCtnAd(context, adController, section, isPrimary);
            }
        });
        loader.load(context, adBuilder.build(), adUnit);
    }

    private void requestOpenWrapAd(final Context context, final AdController adController, final String section, final boolean isPrimary, DfpAdConfig config) {
        final String adUnit = config.getAdCode();
        // The context is cast to Activity, so this path needs an Activity context or it throws
        // ClassCastException.
        b_2 dfpHandler = new b_2((Activity) context, adUnit);
        // Every ad request built by the handler receives the section bundle and keyword through
        // addAdMobExtras.
        dfpHandler.s((adBuilder, adRequest) -> InterstitialAdManager.this.addAdMobExtras(adController, section, adBuilder, adRequest));
        final a openWrapAd = new a(context, NimbusAdHelper.adTag, NimbusAdHelper.counter, adUnit, dfpHandler);
        this.setLoadingAndReset();
        openWrapAd.e0(new PubMaticListenerAdapter(new AdListener2() {
            @Override
            public void onAdLoaded(AdSourceCallback source, Object object) {
                InterstitialAdManager.this.clearLoadingFlag();
                if (InterstitialAdManager.this.canShowAd(context)) {
                    InterstitialAdManager.this.markPausedAfterDfp();
                    InterstitialAdManager.logAd("OPENWRAP AdLoaded: " + adUnit);
                    InterstitialAdManager.this.handleAdRequestSuccess(2);
                    // The ad is kept as pending only when S() returns true, although the success
                    // has already been counted.
                    if (openWrapAd != null && openWrapAd.S()) {
                        InterstitialAdManager.this.storePendingAd(openWrapAd, adController);
                    }

                }
            }

            @Override
            public void onAdFailed(AdSourceCallback source, int errorCode) {
                InterstitialAdManager.logAd("OPENWRAP AdFailed: " + adUnit);
                InterstitialAdManager.this.clearLoadingFlag();
                InterstitialAdManager.this.requestCtnAd(context, adController, section, isPrimary);
            }

            @Override
            public void onItemClicked(Object adItem) {

            }
        }));
        // W() is called last, after the listener is attached.
        openWrapAd.W();
    }

    public static void applyPauseLevel(Context context, int pauseLevel) {
        // Failures while looking up the manager are logged and not rethrown to the caller.
        try {
            InterstitialAdManager manager = getInstance(context);
            manager.setPauseLevel(pauseLevel);
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }

    }

    private void resetScreenCounts() {
        this.screenCtnCount = this.screenDfpCount = 0;
    }

    private void saveSessionCount(SharedPreferences preferences, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        // The int is saved with apply, as in saveAdCounts.
        editor.putInt(KEY_INTERSTITIAL_SESSION, value).apply();
    }

    private void maybeShowAd(Context context, String section) {
        if (this.shouldShowAd && this.adConfig != null && context != null) {

            // Checked before the pending ad, so a stored ad is not shown while ads are blocked and
            // stays stored.
            if (this.isAdBlocked()) {
                return;
            }

            // A stored ad takes precedence; one check either shows it or counts a screen and
            // requests, never both.
            if (this.pendingAd != null) {
                this.showPendingAd(context, this.pendingAd);
                // Cleared after the show call, whatever type the ad had, so each stored ad gets a
                // single attempt.
                this.pendingAd = null;
            } else {
                LifecycleComponent manager = AdsManager.getInstance(context);
                // Screens are counted only while AdsManager is startable and started, so checks
                // before then do not move any threshold.
                if (manager.isStartable() && manager.isStarted()) {
                    this.incrementCounts();
                    this.requestAdByPriority(context, section);
                }
            }
        }
    }

    private void showPendingAd(Context context, PendingAd pendingAd) {
        Object adObject = pendingAd.getAd();
        AdController adController = pendingAd.getAdController();
        // The stored type chooses the display path; an object of any other type is dropped without
        // showing.
        if (adObject instanceof a) {
            ((a) adObject).f0();
        } else if (adObject instanceof InterstitialAd) {
            ((InterstitialAd) adObject).show((Activity) context);
        } else if (adObject instanceof AdItem) {
            AdItem adItem = (AdItem) adObject;
            Item item = adItem.getItem();
            // Interstitial video items show themselves; other CTN items are placed in a
            // non-cancelable fragment for getAdDisplayTime, which needs an AppCompatActivity
            // context.
            if (item.getItemType() == ColombiaAdManager.ITEM_TYPE.INTERSTITIAL_VIDEO) {
                item.show();
            } else {
                FragmentManager fragmentManager = FragmentHelper.fragmentManagerOf((AppCompatActivity) context);
                AdTypeInterstitialFragment fragment = new AdTypeInterstitialFragment();
                fragment.setCancelable(false);
                fragment.setAdItem(adController, adItem, this.adConfig.getAdDisplayTime());
                fragment.show(fragmentManager, "InterstitialFull");
            }
        }
    }

    private void configureAdRequest(AdRequest2 adRequest, String adUnit, String section) {
        adRequest.setAdUnit(adUnit);
        // The same section string is used as both section and section name.
        adRequest.setSection(section);
        adRequest.setSectionName(section);
    }

    private void storePendingAd(Object adObject, AdController adController) {
        InterstitialAdManager.PendingAd pendingAd = new InterstitialAdManager.PendingAd();
        pendingAd.setAd(adObject);
        pendingAd.setAdController(adController);
        this.pendingAd = pendingAd;
    }

    public static void triggerAdCheck(Context context, String sectionName) {
        // Entry point for each screen; exceptions are logged here so an ad failure never reaches
        // the caller.
        try {
            InterstitialAdManager adManager = getInstance(context);
            adManager.maybeShowAd(context, sectionName);
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    private void incrementCounts() {
        // Both counters rise and reset together, so they always hold the same value; the networks
        // differ only in the threshold from getScreenCount.
        this.screenDfpCount++;
        this.screenCtnCount++;
        this.logScreenCounts();
    }

    private void loadAdCounts(Context context) {
        SharedPreferences preferences = PrefsHelper.getPrefs(context);
        // Counts saved under an earlier date come back as 0, which starts a new daily window.
        String today = ContentUtils.formatNow("yyyy-MM-dd");
        this.dfpDailyCount = readDailyCount(preferences, FCAP_DFP_COUNT, today, 0);
        this.ctnDailyCount = readDailyCount(preferences, FCAP_CTN_COUNT, today, 0);
        logAd("calculateAdCountsValues");
        this.logAdCounts();
    }

    // type 1 is CTN, type 2 is DFP
    private boolean isLimitExceeded(int type) {
        // The -1 values mark a network with no config, which makes the result false.
        int dailyCap = -1;
        int sessionCount = -1;
        switch (type) {
            case 1:
                if (this.adConfig.getCtnAd() != null) {
                    sessionCount = this.screenCtnCount;
                    dailyCap = this.adConfig.getCtnAd().getScreenCount();
                }
                break;
            case 2:
                if (this.adConfig.getDfpAd() != null) {
                    sessionCount = this.screenDfpCount;
                    dailyCap = this.adConfig.getDfpAd().getScreenCount();
                }
                break;
        }

        // The screen count must pass getScreenCount() plus the pause level. For example, a cap of 3
        // at pause level 0 needs a 4th screen. Since any pause other than 0 returns false, that
        // addend has no effect here.
        return dailyCap < 0 || sessionCount < 0 ? false : (this.isNotPaused() && sessionCount > dailyCap + this.pauseLevel);
    }

    public static int readDailyCount(SharedPreferences preferences, String key, String today, int defaultValue) {
        // Example: a value of "<today>::5" returns 5; a missing value, one without "::", or one
        // saved under another date returns defaultValue. The date comparison ignores case.
        String value = preferences.getString(key, null);
        if (!TextUtils.isEmpty(value) && value.contains("::")) {
            String[] parts = value.split("::");
            if (today.equalsIgnoreCase(parts[0])) {
                return ContentUtils.parseInt(parts[1]);
            }
        }

        return defaultValue;
    }

    /**
     * Pairs a loaded ad (an OpenWrap `a`, an AdMob InterstitialAd or a CTN AdItem) with the
     * controller used to request it, until maybeShowAd shows it.
     */
    static class PendingAd {
        private Object ad;
        private AdController adController;

        public Object getAd() {
            return this.ad;
        }

        public void setAd(Object ad) {
            this.ad = ad;
        }

        public AdController getAdController() {
            return this.adController;
        }

        public void setAdController(AdController adController) {
            this.adController = adController;
        }
    }

    public static InterstitialAdManager getInstance(Context context) {
        // The manager belongs to AdsManager and is not created here.
        AdsManager manager = AdsManager.getInstance(context);
        return manager.getMobileAdsProvider();
    }

    private Bundle buildAdBundle(AdController adController, String section) {
        Bundle bundle = adController.getAdBundle();
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Example: section "top news" is stored as "top_news"; a null or empty section adds no
        // key.
        if (!TextUtils.isEmpty(section)) {
            bundle.putString("Section", section.replaceAll(" ", "_"));
        }

        return bundle;
    }

    private void clearLoadingFlag() {
        this.adLoading = false;
    }

    private void setLoadingAndReset() {
        // Starting a load also restarts the screen counters, so the next request needs a fresh run
        // of screens.
        this.adLoading = true;
        this.resetScreenCounts();
    }

    private void handleAdRequestSuccess(int type) {
        // logAdCounts here records the values before the increment, and saveAdCounts logs them
        // again afterwards. Type 1 is CTN and type 2 is DFP; any other type only saves.
        this.adLoading = false;
        logAd("handleAdRequestSuccess Before & After");
        this.logAdCounts();
        switch (type) {
            case 1:
                this.ctnDailyCount++;
                this.ctnSessionCount++;
                break;
            case 2:
                this.dfpDailyCount++;
                this.dfpSessionCount++;
                break;
        }
        this.saveAdCounts(this.appContext);
    }

    private void markPausedAfterRequest() {
        // Level 2 is also set after a DFP load, so a loaded ad of either kind pauses new requests.
        this.setPauseLevel(2);
    }

    private void storeCtnAd(AdController adController, ItemResponse response, String adUnit) {
        AdItem adItem = new AdItem();
        adItem.setResponse(response);
        adItem.setDirectAd(true);
        // The response is wrapped as a direct type-3 item, and the success is counted before it is
        // stored.
        adItem.setType(3);
        adItem.setAdUnit(adUnit);
        this.handleAdRequestSuccess(1);
        this.storePendingAd(adItem, adController);
    }

    private void requestCtnAdIfEligible(Context context, AdController adController, String section) {
        CtnAdConfig ctnConfig = this.adConfig.getCtnAd();
        // getCtnAd is non-null here because isLimitExceeded(1) is true only when it exists. Video
        // is preferred over backfill, and if neither is enabled nothing is requested although
        // adRequested is already true.
        if (ctnConfig.isVideoAdEnabled()) {
            requestCtnAd(context, adController, section, true);
        } else if (ctnConfig.isBackFillEnabled()) {
            requestCtnAd(context, adController, section, false);
        }
    }

    private void markPausedAfterDfp() {
        this.setPauseLevel(2);
    }


    private AdController createAdSlot(Context context) {
        PublicationId publicationId = PublicationId.fromContext(context);
        AdsManager adsManager = AdsManager.getInstance(context);
        AdController adController = adsManager.createAdLayout(context, publicationId, null);
        // The slot is enabled, reset and put in deferred mode before any request uses it.
        adController.setAdsEnabled(true);
        adController.reset();
        adController.setDeferredMode(true);
        return adController;
    }

    public void resetPauseState() {
        // Clearing adRequested makes canShowAd discard a load that completes after this call.
        this.adRequested = false;
        this.setPauseLevel(0);
    }

    public void setPauseLevel(int pauseLevel) {
        this.pauseLevel = pauseLevel;
    }

    public void refreshShowFlag(boolean isNewPage) {
        // While blocked, neither counts nor the session counter are touched.
        if (this.isAdBlocked()) {
            this.shouldShowAd = false;
        } else {
            this.loadAdCounts(this.appContext);
            SharedPreferences preferences = PrefsHelper.getPrefs(this.appContext);
            int sessionValue = preferences.getInt(KEY_INTERSTITIAL_SESSION, -1);
            if (isNewPage) {
                this.resetSessionCounts();
                // Example with getSessionGap 2: the counter starts at -1 and moves to 0 (shown),
                // 1, 2, then 3 (shown and reset to 0), then 1, 2, 3 again. A gap of 0 allows every
                // session.
                saveSessionCount(preferences, ++sessionValue);
            }

            // The flag is cleared first, so a missing or disabled config leaves ads off.
            this.shouldShowAd = false;
            if (this.adConfig != null && this.adConfig.getEnabled()) {
                int sessionCap = this.adConfig.getSessionGap();
                if (sessionCap == 0 || sessionValue == 0 || sessionValue > sessionCap) {
                    this.shouldShowAd = true;
                    if (sessionValue > sessionCap) {
                        // The reset can also happen with isNewPage false, when a stored value is
                        // already above the gap.
                        saveSessionCount(preferences, 0);
                    }
                }
            }
        }
    }

    public void onAdClosed(Context context) {
        // Closing an ad zeroes session and screen counts and saves the daily counts.
        this.resetSessionCounts();
        this.saveAdCounts(context);
    }

    public void setAdConfig(CombinedAdConfig adConfig) {
        // A null or disabled config keeps any earlier config but turns the flag off; an enabled
        // one recomputes the flag without advancing the session counter.
        if (adConfig != null && adConfig.getEnabled()) {
            this.adConfig = adConfig;
            refreshShowFlag(false);
        } else {
            this.shouldShowAd = false;
        }
    }
}
