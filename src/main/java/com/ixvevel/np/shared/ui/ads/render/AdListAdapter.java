/*
 * Shows one ad slot in a single-item recycler list and tries the three ad codes of an AdConfig in
 * order until one yields an ad. loadAds finds the config for a domain and position, and setupAd
 * stores it and starts loadNextSlot, which either requests the current code or acts on what the
 * cache holds for it. The cache is the map adManager keeps for this adapter: each ad id maps to a
 * (loaded, ad) entry, written as (false, null) on request and then by the listener in fetchAd.
 * Each result calls notifyDataSetChanged, and the following onBindItem runs loadNextSlot with the
 * holder, so rendering and moving on to the next code happen at bind time.
 */
package com.ixvevel.np.shared.ui.ads.render;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.ads.AdSectionConfig;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsPrefManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.ads.AdListener2;
import com.ixvevel.np.shared.ui.ads.AdRequest2;
import com.ixvevel.np.shared.ui.ads.AdSourceCallback;
import com.ixvevel.np.shared.ui.ads.DirectAdSource;
import com.ixvevel.np.shared.ui.ads.base.AdViewCallback;
import com.ixvevel.np.shared.ui.ads.nativeads.AdMobOpenWrapAd;
import com.ixvevel.np.shared.utils.NavigationHelper;

import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class AdListAdapter extends SingleItemAdapter {
    /**
     * With the entry gone, the next loadNextSlot finds no entry for this code and requests it
     * again rather than moving on.
     */
    private void removeCachedAd(String id) {
        if (TextUtils.isEmpty(id) || adManager == null) return;
        Map<String, Map.Entry<Boolean, Object>> refresh = adManager.getCachedAds(this);
        if (refresh != null) {
            refresh.remove(id);
        }
    }

    /**
     * Removes the entries of all three configured codes from the shared cache, so a restarted
     * chain sends fresh requests.
     */
    private void clearCachedAds() {
        if (adConfig == null || adManager == null) return;
        Map<String, Map.Entry<Boolean, Object>> refresh = adManager.getCachedAds(this);
        if (refresh == null)
            return;
        if (!TextUtils.isEmpty(adConfig.getPrimaryAdCode())) {
            refresh.remove(adConfig.getPrimaryAdCode());
        }
        if (!TextUtils.isEmpty(adConfig.getSecondaryAdCode())) {
            refresh.remove(adConfig.getSecondaryAdCode());
        }
        if (!TextUtils.isEmpty(adConfig.getTertiaryAdCode())) {
            refresh.remove(adConfig.getTertiaryAdCode());
        }
    }

    /**
     * While this is true, every later loadAds call only refreshes the binding.
     */
    private boolean loading;
    private AdConfig adConfig;
    private AdViewCallback viewListener;
    private String adSlotId;
    private String adSection;
    /**
     * 1-based index of the code being tried; loadNextSlot stops once it passes 3.
     */
    private int slotIndex = 1;
    /**
     * Drawn once per adapter, in the range 0 to Integer.MAX_VALUE - 1, and passed to every
     * resolveAd call from requestAdWithOptions.
     */
    private final int randomSeed = new SecureRandom().nextInt(Integer.MAX_VALUE);
    /**
     * True when the feed's lb refresh rate is positive; a DirectAdSource or AdMobOpenWrapAd
     * failure then moves on to the next code at once, without waiting for a bind.
     */
    private boolean refreshOnResume = false;
    private final AdController adManager;

    public AdListAdapter(AdController adManager) {
        this(R.layout.item_top_recycle_ad_list, adManager);
    }

    public class AdViewHolder extends SingleTypeAdapter.ItemHolder {

        private final ViewGroup adContainer;
        private final View placeholderView;

        AdViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            adContainer = (ViewGroup) findView(R.id.containerId);
            placeholderView = findView(R.id.vw_holder);

            showView();
        }

        private void showView() {
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }
        }

        private void hideView() {
            if (placeholderView != null) {
                placeholderView.setVisibility(View.GONE);
            }
        }

        private void showAdView(View adView) {
            hideView();
            AdViewHelper.attachAdView(adView, adContainer);
        }

        @Override
        protected void onViewAttached() {
            super.onViewAttached();
            if (viewListener != null) {
                viewListener.setViewAttached(true);
            }
        }

        @Override
        protected void onViewDetached() {
            if (viewListener != null) {
                viewListener.setViewAttached(false);
            }
            super.onViewDetached();
        }
    }

    public void setViewListener(AdViewCallback listener) {
        viewListener = listener;
    }

    private void resetSlot() {
        slotIndex = 1;
        clearCachedAds();
    }

    public void loadAds(Context context, String adsDomain, String adsLocation, int position, String sections, boolean loadOnlyOnce) {
        // Loading goes on only when AdsPrefManager reports isInterstitialDisabled as true; a null
        // context also stops here.
        if (context == null || !AdsPrefManager.getInstance(context).isInterstitialDisabled()) {
            return;
        }
        if (loading) {
            notifyDataChanged();
            return;
        }
        loading = true;
        // The position becomes a string key, so position 4 reads getConfig("4"); a missing section
        // or key only refreshes the view.
        AdSectionConfig adsConfig = MasterFeedManager.getAdsConfig(context).getSection(adsDomain);
        AdConfig adcf = null;
        if (adsConfig != null) {
            adcf = adsConfig.getConfig(String.valueOf(position));
        }
        if (adcf == null) {
            notifyDataChanged();
            return;
        }
        setupAd(context, adcf, adsLocation, sections, loadOnlyOnce);
    }

    private void requestAdForKey(Context context, String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        // The (false, null) entry marks the code as in flight, so a bind that comes before the
        // result shows the placeholder instead of requesting again.
        putCacheEntry(adId, new AbstractMap.SimpleEntry<>(false, null));
        AdsManager adsManager = AdsManager.getInstance(context);
        AdRequest2 request = adsManager.resolveAd(adManager, 1, 0);
        request.setAdUnitId(adId);
        fetchAd(context, adId, adsManager, request);
    }

    private void requestAdWithOptions(Context context, String adId) {
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        AdsManager adsManager = AdsManager.getInstance(context);
        putCacheEntry(adId, new AbstractMap.SimpleEntry<>(false, null));

        // Type-1 slots resolve with 2 and the adapter's seed, then take the banner sizes from
        // AdViewHelper and refresh type 1.
        AdRequest2 request = adsManager.resolveAd(adManager, 2, randomSeed);
        request.setCustomSizes(true);
        request.setAdSizes(getAdSizes(context));
        request.setAdUnitId(adId);
        request.setRefreshType(1);
        fetchAd(context, adId, adsManager, request);
    }

    private void putCacheEntry(String adId, Map.Entry<Boolean, Object> entry) {
        if (TextUtils.isEmpty(adId) || adManager == null) return;
        Map<String, Map.Entry<Boolean, Object>> map = adManager.getCachedAds(this);
        // When there is no map yet a new one is created, and in either case the map is handed back
        // through cacheAds so adManager holds the new entry.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(adId, entry);
        adManager.cacheAds(this, map);
    }

    private void setupAd(Context context, AdConfig config, String adsLocation, String sections, boolean loadOnlyOnce) {
        adConfig = config;
        adSlotId = adsLocation;
        adSection = sections;
        refreshOnResume = MasterFeedManager.getFeedSettings(context).getLbRefreshRate() > 0;
        // With loadOnlyOnce the chain restarts at the first code and the cached results for all
        // three codes are dropped.
        if (loadOnlyOnce) {
            resetSlot();
        }
        // Called without a holder, so this pass can only request or skip codes; rendering waits
        // for the bind that notifyDataSetChanged triggers.
        loadNextSlot(context, null);
        notifyDataSetChanged();
    }

    private void loadNextSlot(Context context, final AdViewHolder viewHolder) {
        if (slotIndex > 3)
            return;
        if (adConfig == null || !AdsPrefManager.getInstance(context).isInterstitialDisabled())
            return;
        if (viewHolder != null)
            viewHolder.showView();

        int adviewType = adConfig.getAdType(slotIndex);
        String adId = adConfig.getAdCode(slotIndex);
        // An empty code is skipped at once by recursion: with only the third code set, slots 1 and
        // 2 are passed and slot 3 is requested.
        if (TextUtils.isEmpty(adId)) {
            slotIndex++;
            loadNextSlot(context, viewHolder);
            return;
        }
        Map.Entry<Boolean, Object> cacheEntry = getCacheEntry(adId);
        boolean isNetworkReady = NetworkManager.getInstance().isReady();
        // No entry means the code was never requested or its entry was removed; with no ready
        // network nothing is sent and a later bind tries again. Types other than 1 and 3 request
        // nothing.
        if (cacheEntry == null) {
            if (!isNetworkReady)
                return;
            switch (adviewType) {
                case 1:
                    requestAdWithOptions(context, adId);
                    break;
                case 3:
                    // The entry was just found missing, so showCachedOrLoad goes straight to
                    // requestAdForKey and never touches the holder, which may be null here.
                    showCachedOrLoad(context, viewHolder, adId);
                    break;
            }
            return;
        }
        // A false key means the request is still in flight. (true, null) marks a failed code and
        // moves slotIndex on, and (true, ad) is rendered.
        boolean isLoading = !cacheEntry.getKey();
        Object adObject = cacheEntry.getValue();
        if (viewHolder != null) {
            if (adObject == null && !isLoading) {
                slotIndex++;
                loadNextSlot(context, viewHolder);
            } else {
                if (isLoading) {
                    viewHolder.showView();
                } else {
                    renderCachedAd(adviewType, viewHolder, adObject);
                }
            }
        } else if (adObject == null && !isLoading) {
            slotIndex++;
            loadNextSlot(context, null);
        }
    }

    /**
     * The ad type decides the cast: type-1 entries must hold a View and type-3 entries an AdItem.
     */
    private void renderCachedAd(int adviewType, AdViewHolder viewHolder, Object adObject) {
        switch (adviewType) {
            case 1:
                viewHolder.showAdView(((View) adObject));
                break;
            case 3:
                viewHolder.hideView();
                ((AdItem) adObject).setRendered(true);
                AdBinder.bindAdToGroup(viewHolder.adContainer, adManager, ((AdItem) adObject));
                break;
        }
    }

    private void showCachedOrLoad(Context context, AdViewHolder holder, String adId) {
        Map.Entry<Boolean, Object> cacheEntry = getCacheEntry(adId);
        if (cacheEntry == null) {
            requestAdForKey(context, adId);
            return;
        }
        boolean isLoading = !cacheEntry.getKey();
        Object adObject = cacheEntry.getValue();
        if (isLoading || adObject == null) {
            holder.showView();
            return;
        }
        if (adObject instanceof View) {
            holder.showAdView(((View) adObject));
        } else if (adObject instanceof AdItem) {
            holder.hideView();
            ((AdItem) adObject).setRendered(true);
            ((AdItem) adObject).setSlotType(getSlotType());
            AdBinder.bindAdToGroup(holder.adContainer, adManager, ((AdItem) adObject));
        }
    }

    // Each cache entry maps an ad id to (loaded, ad object); a loaded entry without an object marks a failed ad.
    private Map.Entry<Boolean, Object> getCacheEntry(String adId) {
        if (TextUtils.isEmpty(adId) || adManager == null) return null;
        Map<String, Map.Entry<Boolean, Object>> map = adManager.getCachedAds(this);
        return map == null ? null : map.get(adId);
    }

    private int getSlotType() {
        return 2;
    }

    private AdRequest2.AdSizeSpec[] getAdSizes(Context context) {
        return AdViewHelper.INSTANCE.getBannerSizes(context);
    }

    private boolean darkTheme;

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        if (holder instanceof AdViewHolder) {
            loadNextSlot(holder.getContext2(), ((AdViewHolder) holder));
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int type, int layoutId) {
        if (darkTheme) {
            context = new ContextThemeWrapper(context, R.style.DarkTheme);
        }
        return new AdViewHolder(type, context, parent);
    }

    public AdListAdapter(int layoutId, AdController adManager) {
        super(layoutId);
        this.adManager = adManager;
    }

    private void notifyDataChanged() {
        notifyDataSetChanged();
    }

    private void fetchAd(Context context, final String adId, AdsManager adsManager, AdRequest2 request) {
        request.setAdsLocation(adSlotId);
        request.setSections(adSection);
        adsManager.showAd(context, adManager, request, new AdListener2() {
            // Runs with no holder, so it can only pass the failed entry and request the next code;
            // any exception is swallowed.
            private void reloadIfRefreshEnabled() {
                try {
                    if (refreshOnResume) {
                        loadNextSlot(adManager.getContext(), null);
                    }
                } catch (Exception e) {
                    //Ignore
                }
            }

            @Override
            public void onAdLoaded(AdSourceCallback adView, Object adObj) {
                if (adObj instanceof ItemResponse) {
                    ItemResponse response = (ItemResponse) adObj;
                    // A response with neither paid nor organic items leaves the entry at (false,
                    // null), so the slot keeps its placeholder and is neither retried nor skipped.
                    if ((response.getPaidItems() == null || response.getPaidItems().size() <= 0)
                            && (response.getOrganicItems() == null || response.getOrganicItems().size() <= 0)) {
                        return;
                    }
                    // Colombia responses are wrapped in an AdItem of slot type 2 so the type-3
                    // render paths can bind them; any other object, such as a banner View, is
                    // cached as it is.
                    AdItem itm = new AdItem();
                    itm.setResponse(response);
                    itm.setSlotType(getSlotType());
                    itm.setLoaded(true);
                    itm.setAdId(adId);
                    putCacheEntry(adId, new AbstractMap.SimpleEntry<>(true, itm));
                } else {
                    putCacheEntry(adId, new AbstractMap.SimpleEntry<>(true, adObj));
                }
                if (viewListener != null && adObj instanceof View) {
                    viewListener.showAd((View) adObj);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onAdFailed(AdSourceCallback adView, int errorCode) {
                // Failures from these two sources are stored as (true, null), so the next pass
                // moves on to the following code; for other sources the entry is removed, and the
                // same code can be requested again at the next bind.
                if (adView instanceof DirectAdSource || adView instanceof AdMobOpenWrapAd) {
                    putCacheEntry(adId, new AbstractMap.SimpleEntry<>(true, null));
                    reloadIfRefreshEnabled();
                } else {
                    removeCachedAd(adId);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onItemClicked(Object adObject) {
                if (adObject instanceof Item) {
                    NavigationHelper.openAdItem(adManager, adObject);
                }
            }
        });
    }
}
