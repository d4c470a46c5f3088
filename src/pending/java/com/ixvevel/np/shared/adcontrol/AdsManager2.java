package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.ixvevel.colombia.android.service.CmInitListener;
import com.ixvevel.colombia.android.service.Colombia;
import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.baseutils.util.StoreUtils;
import com.ixvevel.np.core.base.DebouncedComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.listeners.AdConfigListener;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdListener2;
import com.ixvevel.np.shared.ui.ads.AdRequest2;
import com.ixvevel.np.shared.ui.ads.ColombiaAdRequest;
import com.ixvevel.np.shared.ui.ads.MrecPlusLayout;
import com.ixvevel.np.shared.ui.ads.StandardAdRequest;
import com.ixvevel.np.shared.ui.ads.nativeads.AdRequestBuilder;
import com.ixvevel.np.shared.web.AdViewHelper;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Initializes the ad SDKs (PubMatic, Facebook Audience Network, Colombia, AdMob),
 * applies the ad configuration and creates and dispatches ad requests.
 */
public class AdsManager2 extends DebouncedComponent implements AdConfigListener, NetworkManager.NetworkListener {

    private final AdsPrefManager adProvider;
    private final FullSizeFrequencyCap colombiaAdProvider;
    private final AdvertorialManager audienceAdProvider;
    private final InterstitialAdManager mobileAdsProvider;
    private String contentUrl;
    private int[] adSizes;
    private boolean initStarted;



    public AdsManager2(Context context) {
        super(context.getApplicationContext());
        adProvider = new AdsPrefManager(context);
        colombiaAdProvider = new FullSizeFrequencyCap(context);
        audienceAdProvider = new AdvertorialManager(context);
        mobileAdsProvider = new InterstitialAdManager(context);
        initSdks(context);
        initAdMob();
    }

    public static AdsManager2 getInstance(Context context) {
        return (AdsManager2) ((AppComponent) ServiceLocator.get(context)).getAdsManager();
    }

    private void initSdks(Context context) {
        AdViewHelper.init(context);
        initUtilities(context);
    }

    private void initColombia() {
        Colombia.initAsync(getContext(),new CmInitListener() {
            @Override
            public void onSuccess() {
                Colombia.optOut(!AdViewHelper.colombiaOptIn);
                markInitialized();
                initStarted = false;
            }
        });
        Colombia.disableNetworkCache();
    }

    private void initFacebookAds() {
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
        try {
            config.f(new URL(StoreUtils.getPlayStoreUrl(getContext())));
        } catch (MalformedURLException e){
            AppLogger.printException(e);
        }
        com.pubmatic.sdk.common.a.b(config);
    }

    private void initAdsOnce() {
        if(isInitialized() || initStarted)return;
        initStarted = true;
        AdViewHelper.init(getContext());
        initPubmatic();
        initFacebookAds();
        initColombia();
    }

    private AdRequest2 createAdOfType(int type) {
        return new StandardAdRequest(type);
    }

    private AdRequest2 createColombiaAd(ColombiaAdManager container) {
        return new ColombiaAdRequest(container);
    }

    private AdRequest2 createNativeAd(int type) {
        return new AdRequestBuilder(type);
    }

    private void initUtilities(Context context) {
        PrivacyRequests.fetchAdvertisingId(context, s -> {});
    }

    public AdRequest2 getAdForType(int type) {
        return resolveAd(null, AdViewHelper.useSecondaryFormat ? 3 : 2, type);
    }

    public AdsPrefManager getAdsPrefManager() {
        return adProvider;
    }

    public AdvertorialManager getAdvertorialManager() {
        return audienceAdProvider;
    }

    public FullSizeFrequencyCap getFullSizeFrequencyCap() {
        return colombiaAdProvider;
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
        applyPage(response);
        initAdsOnce();
    }

    public boolean isAdAllowed(AdRequest2 ad) {
        if (ad instanceof StandardAdRequest || ad instanceof AdRequestBuilder) {
            return AdViewHelper.adAllowed;
        }
        return true;
    }

    public void showAd(Context context, AdController container, AdRequest2 ad, AdListener2 listener) {
        post(new PendingAdRequest(context, container, ad, listener));
    }

    // 1: Colombia ad of the layout, 2: CTN or standard as configured, 3: standard, 4: CTN
    public AdRequest2 resolveAd(AdController adContainer, int strategyType, int viewType) {
        switch (strategyType) {
            case 1:
                return createColombiaAd(adContainer.getColombiaAdManager());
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
        AdViewHelper.updateFromConfig(response);
        MrecPlusLayout.refreshSession(getContext(), false);
        contentUrl = response.getPubSpecific().getCtnReferral();
        colombiaAdProvider.setConfig(response.getAdData());
        mobileAdsProvider.setAdConfig(response.getAdData().getInterstitialConfig());
    }

    @Override
    public int getComponentType() {
        return 1;
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo info, boolean connected) {
        if (connected) {
            NetworkManager.getInstance().removeListener(this);
            AppUtils.getMasterManager(getContext()).loadFeed(this);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        AppUtils.getMasterManager(getContext()).loadFeed(this);
    }

    @Override
    protected void processItem(Object data) {
        super.processItem(data);
        PendingAdRequest adRequest = (PendingAdRequest) data;
        adRequest.getLayout().requestAd(adRequest.getContext(), adRequest.getAd(), adRequest.getListener());
    }

    @Override
    public void onConfigFailed(VolleyError volleyError) {
        colombiaAdProvider.setConfig(null);
        NetworkManager.getInstance().addListener(this);
    }

    @Override
    public void onConfigReceived(AppConfig appConfig) {
        onConfigLoaded(appConfig);
    }


    private static class PendingAdRequest {
        private final Context context;
        private final AdController layout;
        private final AdRequest2 ad;
        private final AdListener2 listener;

        PendingAdRequest(Context ctx, AdController container, AdRequest2 ad, AdListener2 listener) {
            this.context = ctx;
            this.layout = container;
            this.ad = ad;
            this.listener = listener;
        }

        public AdController getLayout() {
            return layout;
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
