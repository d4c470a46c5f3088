/*
 * Shows a single full-page ad, either as a web page or as an ad requested through AdsManager.
 * Subclasses fill the load fields with readAdFields or readItemAdFields, and bindViewHolder then
 * installs the web callbacks, resets the controller and calls loadContent. A non-empty fullPageUrl
 * loads the web view. Otherwise a non-empty adKey starts an ad request, by DFP slot id when one is
 * set and by adKey in loadDefaultAd as the fallback. A loaded ad goes into the container, and
 * maybeLoadAd then commits the native item and calls the subclass reloadAd once the fragment is
 * visible.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ixvevel.colombia.android.service.AdView;
import com.ixvevel.colombia.android.service.BannerAdView;
import com.ixvevel.colombia.android.service.ColombiaCarouselAdView;
import com.ixvevel.colombia.android.service.ColombiaNativeVideoAdView;
import com.ixvevel.colombia.android.service.FbAdView;
import com.ixvevel.colombia.android.service.GoogleAdView;
import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.colombia.android.service.ParallaxAdView;
import com.ixvevel.colombia.android.service.SurveyAdView;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.ads.ArticleAdConfig;
import com.ixvevel.np.data.model.ads.PhotoAdConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.ads.AdListener2;
import com.ixvevel.np.shared.ui.ads.AdRequest2;
import com.ixvevel.np.shared.ui.ads.AdSourceCallback;
import com.ixvevel.np.shared.ui.ads.DirectAdSource;
import com.ixvevel.np.shared.ui.ads.nativeads.AdMobOpenWrapAd;
import com.ixvevel.np.shared.ui.ads.render.AdBinder;
import com.ixvevel.np.shared.ui.fragment.news.detail.WebDetailCallbacks;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.DetailListener;
import com.ixvevel.np.shared.ui.widget.web.EmbedWebView;
import com.ixvevel.np.shared.utils.AppUtils2;
import com.ixvevel.np.shared.utils.NativeAdBinder;
import com.ixvevel.np.shared.utils.NavigationHelper;

public abstract class FullPageAdFragment extends BaseFragment implements DetailListener {

    private AdController adController;
    protected PublicationId publicationId;

    private String sectionName;
    /**
     * Set only when a native ItemResponse with items arrives; while it stays null, commitAdItem
     * does nothing.
     */
    private AdItem adItem;
    private View adView;
    /**
     * True between onPageFinished and the next onPageStarted; it lets maybeLoadAd call reloadAd on
     * the web path, where no ad item exists.
     */
    private boolean pageLoaded;
    /**
     * fullPageUrl, adSlotId and adKey are written only by readAdFields or readItemAdFields.
     */
    private String fullPageUrl;

    private String adSlotId;

    private String adKey;

    private void setProgressVisible(boolean p) {
        if (getViewHolder() != null) {
            getViewHolder().progressBar.setVisibility(p ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called from onAdLoaded, onPageFinished and every setResumed, and does nothing unless
     * isVisible2 is true. A result that arrived while the fragment was hidden can therefore be
     * committed on a later call. The commit runs before reloadAd. A view-type ad leaves adItem
     * null, so it reaches reloadAd only if a web page has also finished.
     */
    private void maybeLoadAd() {
        if (!isVisible2()) {
            return;
        }
        //Ad loaded
        if (adItem != null) {
            commitAdItem();
            reloadAd();
        } else if (pageLoaded) {
            reloadAd();
        }
    }

    private void readArguments(Bundle args) {
        // Null arguments leave sectionName and publicationId unset.
        if (args == null) {
            return;
        }
        sectionName = args.getString("sectionNameEng");
        publicationId = BundleBuilder.getEdition(args);
    }

    /**
     * Handles every ad result once isNotReady is false. A View is shown and attached to the
     * container as it is. An ItemResponse with items is wrapped in a full-width, non-sticky AdItem
     * of view type 7, named by the slot, then inflated and bound, and the bound view is kept in
     * adView for commitAdItem. A response without items returns before maybeLoadAd.
     */
    private void onAdLoaded(String slotId, Object ad) {
            if (isNotReady()) {
                return;
            }
            setProgressVisible(false);
            ViewGroup parent = getViewHolder().container;
            if (ad instanceof View) {
                parent.setVisibility(View.VISIBLE);
                AdViewHelper.attachAdView((View) ad, parent);
            } else if (ad instanceof ItemResponse) {
                ItemResponse response = (ItemResponse) ad;
                if (!NativeAdBinder.hasItems(response)) {
                    return;
                }

                adItem = new AdItem();
                adItem.setResponse(response);
                adItem.setFullWidth(true);
                adItem.setViewType(7);
                adItem.setSticky(false);
                adItem.setSectionName(slotId);

                AdBinder.inflateLayout(getActivity(), adItem, parent);

                adView = AdBinder.bindAdView(adController, adItem, parent);
            }
            maybeLoadAd();
    }

    private boolean handleUrlOverride(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        if (url.startsWith("deeplink://")) {
            String[] split = url.split("://");
            NavigationHelper.openDeeplinkWithTitle(getActivity(), split[1], "");
        } else {
            AppUtils2.openUrlInBrowser(getActivity(), url);
        }

        return true;
    }

    private void setupFullPageAd(final FullPageAdHolder mViewHolder) {
        if (mViewHolder == null) {
            return;
        }

        // The callbacks are installed before loadContent, so the first page load already drives
        // pageLoaded and the progress bar. The reset clears controller state from a previous view
        // before any new request.
        setProgressVisible(true);
        mViewHolder.webView.setWebCallbacks(new WebDetailCallbacks() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AppLogger.debug("FULL_PAGE_AD", "pageStarted: url " + url);
                pageLoaded = false;
                setProgressVisible(true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest url, WebResourceError error) {
                AppLogger.debug("FULL_PAGE_AD", "pageLoadFailed: url " + url.getUrl().toString());
                setProgressVisible(false);
            }

            @Override
            public void onPageFinished(WebView view, String url2) {

                AppLogger.debug("FULL_PAGE_AD", "pageLoadFinished: url " + url2);
                pageLoaded = true;
                setProgressVisible(false);
                // No ad item exists on this path, so reloadAd runs through the pageLoaded branch.
                maybeLoadAd();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.debug("FULL_PAGE_AD", "overrideUrlLoading: url " + url);

                return handleUrlOverride(url);
            }
        });

        adController.reset();

        loadContent();
    }

    /**
     * Reached only with an empty fullPageUrl and a non-empty adKey. The web view is hidden because
     * the ad is shown in the container. A non-empty adSlotId is requested with the page type as
     * its position, and an empty one goes straight to the adKey request.
     */
    private void loadAdSlot() {

        getViewHolder().webView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(adSlotId)) {
            AdRequest2 adRequest = AdsManager.getInstance(getContext())
                    .resolveAd(adController, 1, -3);
            adRequest.setSlotId(adSlotId);
            adRequest.setAdPosition(AdViewHelper.getPageType(getActivity()));
            adRequest.setAdType(3);
            requestAd(adRequest, adSlotId, AdsManager.getInstance(getContext()));
        } else {
            loadDefaultAd();
        }
    }

    /**
     * The URL takes priority: with both fullPageUrl and adKey set, only the page loads, and with
     * neither set nothing is requested. An adSlotId alone is not enough, because adKey must be
     * non-empty to reach loadAdSlot.
     */
    private void loadContent() {

        if (isNotReady()) {
            return;
        }

        if (!TextUtils.isEmpty(fullPageUrl)) {
            loadFullPageUrl();
        } else if (!TextUtils.isEmpty(adKey)) {
            loadAdSlot();
        }
    }

    private void loadFullPageUrl() {

        FullPageAdHolder mViewHolder = getViewHolder();
        // The container is hidden so that only the web page is visible.
        mViewHolder.container.setVisibility(View.GONE);
        mViewHolder.webView.setVisibility(View.VISIBLE);
        mViewHolder.webView.loadUrl(fullPageUrl);

    }

    private void hideAdSafely() {
        try {
            if (getViewHolder() == null) {
                return;
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void showAdSafely() {
        try {
            if (getViewHolder() == null) {
                return;
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Passes the current Item to whichever known ad view type adView is; the carousel is committed
     * without an item. A view of none of these types is left uncommitted.
     */
    private void commitAdItem() {
        if (adItem == null) {
            return;
        }
        if (adView == null) {
            return;
        }
        Item item = adItem.getItem();
        if (adView instanceof GoogleAdView) {
            ((GoogleAdView)adView).commitItem(item);
        } else if (adView instanceof FbAdView) {
            ((FbAdView) adView).commitItem(item);
        } else if (adView instanceof ColombiaCarouselAdView) {
            ((ColombiaCarouselAdView) adView).commit();
        } else if (adView instanceof ParallaxAdView) {
            ((ParallaxAdView) adView).commitItem(item);
        } else if (adView instanceof SurveyAdView) {
            ((SurveyAdView) adView).commitItem(item);
        } else if (adView instanceof ColombiaNativeVideoAdView) {
            ((ColombiaNativeVideoAdView) adView).commitItem(item);
        } else if (adView instanceof BannerAdView) {
            ((BannerAdView) adView).commitItem(item);
        } else if (adView instanceof AdView) {
            ((AdView) adView).commitItem(item);
        }
    }

    /**
     * Shared by the slot and default paths. It sets the section and ad type 6, then routes the
     * callbacks. Loads go to onAdLoaded with the slot passed in, clicks open through
     * NavigationHelper, and failures from DirectAdSource or AdMobOpenWrapAd fall back to
     * loadDefaultAd. Any other failure only hides the spinner.
     */
    private void requestAd(AdRequest2 adRequest, final String slotId, AdsManager adsManager) {
        adRequest.setSectionName(sectionName);
        adRequest.setAdType(6);
        adsManager.showAd(getActivity(), adController, adRequest, new AdListener2() {
            @Override
            public void onAdLoaded(AdSourceCallback callback, Object adView) {
                FullPageAdFragment.this.onAdLoaded(slotId, adView);
            }

            @Override
            public void onItemClicked(Object object) {
                NavigationHelper.openAdItem(adController, object);
            }

            @Override
            public void onAdFailed(AdSourceCallback callback, int errorCode) {
                if (callback instanceof DirectAdSource || callback instanceof AdMobOpenWrapAd) {
                    loadDefaultAd();
                } else {
                    setProgressVisible(false);
                }

            }
        });
    }

    /**
     * Uses the same resolveAd arguments as the slot path, but without a position, and reports
     * adKey as the slot name to onAdLoaded.
     */
    private void loadDefaultAd() {
        AdsManager adsManager = AdsManager.getInstance(getContext());
        AdRequest2 adRequest = adsManager.resolveAd(adController, 1, -3);
        adRequest.setSlotId(adKey);
        requestAd(adRequest, adKey, adsManager);
    }

    /**
     * Fixed DetailListener answers: no ad is reported as shown and there is no section ad code.
     */
    @Override
    public boolean isAdShown() {
        return false;
    }

    @Override
    public String getSectionNameEng() {
        return sectionName;
    }

    @Override
    public String getSectionAdCode() {
        return null;
    }

    @Override
    public AdController getAdController() {
        return adController;
    }

    /**
     * Loading starts here on every bind, and loadContent is reached from nowhere else. The ad
     * fields must therefore be read before the view is bound, or nothing loads.
     */
    @Override
    protected void bindViewHolder(ViewHolder holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        FullPageAdHolder mViewHolder = getViewHolder();
        setupFullPageAd(mViewHolder);
    }

    @Override
    protected ViewHolder createViewHolder(View parent) {
        return new FullPageAdHolder(parent);
    }

    @Override
    public FullPageAdHolder getViewHolder() {
        return (FullPageAdHolder) super.getViewHolder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        adController = AdsManager.getInstance(getActivity()).createAdLayout(getActivity(), publicationId,BundleBuilder.getAdSection(getArguments()));
        // Deferred mode is switched on once here and is not changed anywhere else in this class.
        adController.setDeferredMode(true);
    }

    @Override
    public void onDestroy() {
        // Relies on onCreate having created the controller.
        adController.destroy();
        super.onDestroy();
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        // Records the resumed state in shared preferences under key_full_size_native_fragment on
        // every change; apply writes it asynchronously. maybeLoadAd runs on both resume and pause,
        // and its visibility check decides whether anything happens.
        PrefsHelper.getPreferences(getContext())
                .edit()
                .putBoolean("key_full_size_native_fragment", resumed)
                .apply();
        maybeLoadAd();
        if (resumed) {
            showAdSafely();
        } else {
            hideAdSafely();
        }
    }

    /**
     * Hook called by maybeLoadAd after a native item is committed or once the web page has
     * finished. It can run more than once, because maybeLoadAd is called on every load, page
     * finish and resume change.
     */
    protected abstract void reloadAd();

    /**
     * A null config keeps the previous values. The article slug serves as the full-page URL.
     */
    protected void readAdFields(ArticleAdConfig adConfig) {

        if (adConfig == null) {
            return;
        }

        adSlotId = adConfig.getDfpAdCode();
        adKey = adConfig.getAdCode();
        fullPageUrl = (adConfig.getSlug());

    }

    /**
     * Same as readAdFields for photo configs, which carry the page URL directly.
     */
    protected void readItemAdFields(PhotoAdConfig adConfig) {

        if(adConfig == null){
            return;
        }

        adSlotId = adConfig.getDfpAdCode();
        adKey = adConfig.getAdCode();
        fullPageUrl = adConfig.getUrl();
    }

    /**
     * Holds the web view for URL ads, the container for SDK ads and the progress bar toggled by
     * setProgressVisible.
     */
    public static class FullPageAdHolder extends BaseFragment.ViewHolder {
        public final EmbedWebView webView;
        public final ViewGroup container;
        public final View progressBar;

        public FullPageAdHolder(View parent) {
            super(parent);
            webView = parent.findViewById(R.id.embedWebView);
            container = parent.findViewById(R.id.ctnParentView);
            progressBar = parent.findViewById(R.id.progressbar);
        }

    }
}
