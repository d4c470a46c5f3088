/*
 * Owns the app's ad setup. The constructor starts the advertising-id fetch, the common ad helper
 * and AdMob. PubMatic, Audience Network and Colombia start only once, on the first app config that
 * arrives through onConfigLoaded or onRootFeedLoaded. onStarted asks the master feed manager for
 * that config; on failure the frequency cap loses its config and a network listener waits to ask
 * again. resolveAd picks a request type, showAd wraps it with its controller and listener and
 * dispatches it, and onItemReady later asks that controller for the ad.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.ixvevel.colombia.android.service.CmInitListener;
import com.ixvevel.colombia.android.service.Colombia;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.android.volley.VolleyError;
import com.ixvevel.np.core.base.DebouncedComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdListener2;
import com.ixvevel.np.shared.ui.ads.AdRequest2;
import com.ixvevel.np.shared.ui.ads.ColombiaRequestBuilder;
import com.ixvevel.np.shared.ui.ads.MrecPlusLayout;
import com.ixvevel.np.shared.ui.ads.DfpRequestBuilder;
import com.ixvevel.np.shared.ui.ads.nativeads.AdRequestBuilder;
import com.ixvevel.np.shared.utils.PrivacyRequests;
import com.ixvevel.np.shared.web.AdViewHelper;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Initializes the ad SDKs (PubMatic, Facebook Audience Network, Colombia, AdMob),
 * applies the ad configuration and creates and dispatches ad requests.
 */
public class AdsManager extends DebouncedComponent implements AdConfigListener, NetworkManager.NetworkListener {

    /**
     * Created once in the constructor and handed out by the getters below; applyPage refreshes the
     * config of the cap and the interstitial manager.
     */
    private final AdsPrefManager adsPrefManager;
    private final FullSizeFrequencyCap fullSizeFrequencyCap;
    private final AdvertorialManager advertorialManager;
    private final InterstitialAdManager mobileAdsProvider;
    /**
     * CTN referral of the last applied config; null until a config is applied.
     */
    private String contentUrl;
    /**
     * Computed on the first getAdSizes call and then cached, so later display changes are not
     * reflected.
     */
    private int[] adSizes;
    /**
     * True while a start of the SDKs is pending; it is cleared in Colombia's success callback
     * after markStarted, so isStarted takes over as the guard.
     */
    private boolean initStarted;



    public AdsManager(Context context) {
        // The base keeps the application context, so getContext never returns an Activity; the
        // managers below receive the context as passed.
        super(context.getApplicationContext());
        adsPrefManager = new AdsPrefManager(context);
        fullSizeFrequencyCap = new FullSizeFrequencyCap(context);
        advertorialManager = new AdvertorialManager(context);
        mobileAdsProvider = new InterstitialAdManager(context);
        initSdks(context);
        initAdMob();
    }

    public static AdsManager getInstance(Context context) {
        // Throws ClassCastException if the locator's ads component is of another type.
        return (AdsManager) ServiceLocator.get(context).getAdsComponentWrapper();
    }

    private void initSdks(Context context) {
        AdViewHelper.initAds(context);
        initUtilities(context);
    }

    private void initColombia() {
        // optOut gets the negation of euroAdsAllowed as it stands when Colombia reports success;
        // only then is the component marked started.
        Colombia.initAsync(getContext(),new CmInitListener() {
            @Override
            public void onSuccess() {
                Colombia.optOut(!AdViewHelper.euroAdsAllowed);
                markStarted();
                initStarted = false;
            }
        });
        // Runs right after initAsync returns, without waiting for its callback.
        Colombia.disableNetworkCache();
    }

    private void initFacebookAds() {
        // Skipped when Audience Network is already initialized; the init result is only logged.
        if(!AudienceNetworkAds.isInitialized(getContext())){
            AudienceNetworkAds.buildInitSettings(getContext())
                    .withInitListener(result ->
                            AppLogger.debug("FBAudienceNetwork", result.getMessage()))
                    .initialize();
        }
    }

    private void initAdMob() {
        MobileAds.initialize(getContext());
        MobileAds.setAppMuted(true);
    }

    private void initPubmatic(){
        com.pubmatic.sdk.common.k.c_2 config = new com.pubmatic.sdk.common.k.c_2();
        // If the Play Store URL of the app does not parse, the exception is logged and the next
        // call still runs with the config as it is.
        try {
            config.f(new URL(com.ixvevel.np.baseutils.util.AppUtils.getPlayStoreUrl(getContext())));
        } catch (MalformedURLException e){
            AppLogger.printException(e);
        }
        com.pubmatic.sdk.common.a.b(config);
    }

    private void initAdsOnce() {
        // Returns at once when already started or while a start is pending, so later config loads
        // only reapply settings.
        if(isStarted() || initStarted)return;
        initStarted = true;
        AdViewHelper.initAds(getContext());
        initPubmatic();
        initFacebookAds();
        initColombia();
    }

    private AdRequest2 createAdOfType(int type) {
        return new DfpRequestBuilder(type);
    }

    private AdRequest2 createColombiaAd(ColombiaAdManager container) {
        return new ColombiaRequestBuilder(container);
    }

    private AdRequest2 createNativeAd(int type) {
        return new AdRequestBuilder(type);
    }

    private void initUtilities(Context context) {
        // This callback ignores the fetched id.
        PrivacyRequests.fetchAdvertisingId(context, s -> {});
    }

    public AdRequest2 getAdForType(int type) {
        // Uses strategy 3 when secondary ads are enabled, else 2, so the null controller never
        // reaches case 1. Example: with secondaryAdsEnabled false and preferCtnAd true, this
        // yields an AdRequestBuilder for the given type.
        return resolveAd(null, AdViewHelper.secondaryAdsEnabled ? 3 : 2, type);
    }

    public AdsPrefManager getAdsPrefManager() {
        return adsPrefManager;
    }

    public AdvertorialManager getAdvertorialManager() {
        return advertorialManager;
    }

    public FullSizeFrequencyCap getFullSizeFrequencyCap() {
        return fullSizeFrequencyCap;
    }

    public AdController createAdLayout(Context context, PublicationId publicationId, AdItem adItem) {
        return new AdController(context, publicationId , adItem);
    }

    public InterstitialAdManager getMobileAdsProvider() {
        return mobileAdsProvider;
    }

    // Pixel sizes for 20dp, the screen height less 120dp, and 280dp
    public int[] getAdSizes() {
        if (adSizes == null) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // Example at density 2.0 and heightPixels 1920: density becomes 40, height 1920 - 240
            // = 1680 and width 560.
            int density = Math.round(displayMetrics.density * 20.0F);
            int height = Math.round(displayMetrics.heightPixels - displayMetrics.density * 120.0F);
            int width = Math.round(displayMetrics.density * 280.0F);
            adSizes = new int[]{density, height, width};
        }
        return adSizes;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void onConfigLoaded(AppConfig response) {
        // The config is applied before the one-time start, so every config load refreshes the
        // settings even after the SDKs are running.
        applyPage(response);
        initAdsOnce();
    }

    public boolean isAdAllowed(AdRequest2 ad) {
        // Only the DFP and native builders depend on euroAdsAllowed; a Colombia request, or null,
        // is always allowed.
        if (ad instanceof DfpRequestBuilder || ad instanceof AdRequestBuilder) {
            return AdViewHelper.euroAdsAllowed;
        }
        return true;
    }

    public void showAd(Context context, AdController adController, AdRequest2 ad, AdListener2 listener) {
        // Nothing is requested here: dispatch takes the bundle, and onItemReady below asks the
        // controller for the ad.
        dispatch(new PendingAdRequest(context, adController, ad, listener));
    }

    // 1: Colombia ad of the layout, 2: CTN or standard as configured, 3: standard, 4: CTN
    public AdRequest2 resolveAd(AdController adController, int strategyType, int viewType) {
        // Case 1 dereferences adController and so needs a non-null one; an unknown strategy gives
        // null.
        switch (strategyType) {
            case 1:
                return createColombiaAd(adController.getAdManager());
            case 2:
                return AdViewHelper.preferCtnAd ? createNativeAd(viewType) : createAdOfType(viewType);
            case 3:
                return createAdOfType(viewType);
            case 4:
                return createNativeAd(viewType);
            default:
                return null;
        }
    }

    public void applyPage(AppConfig response) {
        // After the ad helper and the MREC-plus session state, the config sets contentUrl and the
        // frequency cap, which takes the whole ad data, and the interstitial manager, which takes
        // only its interstitial part.
        AdViewHelper.applyMasterFeed(response);
        MrecPlusLayout.refreshSessionState(getContext(), false);
        contentUrl = response.getPubSpecific().getCtnReferral();
        fullSizeFrequencyCap.setConfig(response.getAdData());
        mobileAdsProvider.setAdConfig(response.getAdData().getInterstitialAd());
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void onNetworkChanged(NetworkInfo info, boolean connected) {
        // Unregisters before reloading, so one reconnect triggers one reload; a further failure
        // registers the listener again in onRootFeedError.
        if (connected) {
            NetworkManager.getInstance().removeListener(this);
            MasterFeedManager.getMasterManager(getContext()).loadFeed(this);
        }
    }

    @Override
    public void onStarted() {
        super.onStarted();
        // Passes itself as listener, so the result comes back through onRootFeedLoaded or
        // onRootFeedError.
        MasterFeedManager.getMasterManager(getContext()).loadFeed(this);
    }

    @Override
    protected void onItemReady(Object data) {
        super.onItemReady(data);
        // Cast without a check: showAd is the only place in this class that dispatches, and it
        // always passes a PendingAdRequest.
        PendingAdRequest adRequest = (PendingAdRequest) data;
        adRequest.getAdController().requestAd(adRequest.getContext(), adRequest.getAd(), adRequest.getListener());
    }

    @Override
    public void onRootFeedError(com.ixvevel.np.android.volley.VolleyError volleyError) {
        // The cap has no config until a later load succeeds, and this object waits for
        // connectivity to retry.
        fullSizeFrequencyCap.setConfig(null);
        NetworkManager.getInstance().addListener(this);
    }

    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        onConfigLoaded(appConfig);
    }


    /**
     * Bundles the four arguments of showAd so they travel through dispatch as one object and reach
     * onItemReady unchanged.
     */
    private static class PendingAdRequest {
        private final Context context;
        private final AdController adController;
        private final AdRequest2 ad;
        private final AdListener2 listener;

        PendingAdRequest(Context ctx, AdController adController, AdRequest2 ad, AdListener2 listener) {
            this.context = ctx;
            this.adController = adController;
            this.ad = ad;
            this.listener = listener;
        }

        public AdController getAdController() {
            return adController;
        }

        public AdRequest2 getAd() {
            return ad;
        }

        public Context getContext() {
            return context;
        }

        public AdListener2 getListener() {
            return listener;
        }
    }
}
