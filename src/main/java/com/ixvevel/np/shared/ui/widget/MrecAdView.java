/*
 * Shows one medium-rectangle ad, trying up to three configured slots in order. configure, or
 * configureAndFetch (which first loads the master feed), stores the slot ids and types, binds the
 * child views and calls tryLoadAd. tryLoadAd reads a per-position cache kept by the AdController.
 * A missing entry starts a request, and the AdListener2 callbacks write the result back into that
 * cache and call tryLoadAd again, which then renders the ad or moves to the next slot. Placeholder
 * views stay visible until something is rendered into the ad container.
 */
package com.ixvevel.np.shared.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsPrefManager;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.ads.AdListener2;
import com.ixvevel.np.shared.ui.ads.AdSourceCallback;
import com.ixvevel.np.shared.ui.ads.AdItem;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.AdRequest2;
import com.ixvevel.np.shared.ui.ads.DirectAdSource;
import com.ixvevel.np.shared.ui.ads.render.AdBinder;
import com.ixvevel.np.shared.ui.ads.nativeads.AdMobOpenWrapAd;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.web.AdViewHelper;

import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class MrecAdView extends RelativeLayout implements AdListener2 {
    /**
     * Upper bound on attemptIndex: slots are numbered 1 to 3, so once the index passes 3,
     * tryLoadAd returns at once.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * Random non-negative int picked once per view and passed to resolveAd on every type 1
     * request, so all such requests from this view share it.
     */
    private final int requestNonce;
    /**
     * 1-based slot being tried. It advances when a slot is unusable or finished without fill, and
     * configure resets it to 1.
     */
    private int attemptIndex = 1;

    /**
     * Bound by initViews. Every show method dereferences these, so tryLoadAd must not run before
     * initViews has.
     */
    private ViewGroup parentLayout;
    private View ad250View;
    private View dfpImageView;

    private AdController adController;
    private String pageName;
    private String sectionName;
    private boolean adEnabled;
    private int positionId;

    /**
     * Slot ids and types copied from AdConfig positions 1 to 3. A type of -1 or an empty id makes
     * tryLoadAd skip the slot; type 1 values are rendered as a View and type 3 values as an
     * AdItem.
     */
    private String firstSlotId;
    private String secondSlotId;
    private String thirdSlotId;
    private int firstSlotType;
    private int secondSlotType;
    private int thirdSlotType;

    public MrecAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestNonce = new SecureRandom().nextInt(Integer.MAX_VALUE);
    }

    /**
     * Recurses with the next index for any slot that is unusable or cached as finished-empty, so
     * recursion goes at most three levels deep. With no cache entry, it starts a request only when
     * NetworkManager reports ready; otherwise it returns with placeholders shown and sets up no
     * retry.
     */
    private void tryLoadAd() {
        if (attemptIndex > MAX_ATTEMPTS || !AdsPrefManager.getInstance(getContext()).isMrecDisabled()) {
            return;
        }
        showAdViews();
        int slotType = getSlotType(attemptIndex);
        String slotId = getAdUnitId(attemptIndex);

        // Example: slot 1 has type -1, so attemptIndex becomes 2 and slot 2 is tried within the
        // same call.
        if (slotType == -1 || TextUtils.isEmpty(slotId)) {
            attemptIndex++;
            tryLoadAd();
            return;
        }
        Map.Entry<Boolean, Object> entry = getCachedEntry(slotId);
        boolean networkReady = NetworkManager.getInstance().isReady();
        if (entry == null) {
            if (networkReady) {
                // Type 1 goes straight to a request. Type 3 first re-checks the cache in
                // displayCachedAd, which requests only when the entry is still missing.
                if (slotType == 1) {
                    requestSecondaryAd(getContext(), slotId);
                } else if (slotType == 3) {
                    displayCachedAd(getContext(), slotId);
                }
            }
            return;
        }
        // A false key means a request is in flight, so keep the placeholders and wait for a
        // callback. A true key with a null value means the slot finished unfilled, so move on.
        boolean pending = !entry.getKey();
        Object value = entry.getValue();
        if (value == null && !pending) {
            attemptIndex++;
            tryLoadAd();
            return;
        }
        if (pending) {
            showAdViews();
        } else {
            showCachedValue(slotType, value);
        }
    }

    /**
     * Returns an empty string for attempts outside 1 to 3, which tryLoadAd treats as a slot to
     * skip.
     */
    private String getAdUnitId(int attempt) {
        switch (attempt) {
            case 1:
                return firstSlotId;
            case 2:
                return secondSlotId;
            case 3:
                return thirdSlotId;
            default:
                return "";
        }
    }

    /**
     * Returns -1 for attempts outside 1 to 3, which likewise marks the slot as skipped.
     */
    private int getSlotType(int attempt) {
        switch (attempt) {
            case 1:
                return firstSlotType;
            case 2:
                return secondSlotType;
            case 3:
                return thirdSlotType;
            default:
                return -1;
        }
    }

    /**
     * Keys join positionId and the slot id as strings, e.g. position 4 and slot id "x" give "4x",
     * so the same slot id at different positions gets separate entries. Returns null when there is
     * no id, no controller or no map.
     */
    private Map.Entry<Boolean, Object> getCachedEntry(String slotId) {
        if (TextUtils.isEmpty(slotId) || adController == null) {
            return null;
        }
        Map<String, Map.Entry<Boolean, Object>> cache = adController.getCachedAds(this);
        if (cache == null) {
            return null;
        }
        return cache.get(positionId + slotId);
    }

    /**
     * After this removal, a later tryLoadAd finds no entry for the slot and requests it again.
     */
    private void removeCachedEntry(String slotId) {
        if (TextUtils.isEmpty(slotId) || adController == null) {
            return;
        }
        Map<String, Map.Entry<Boolean, Object>> cache = adController.getCachedAds(this);
        if (cache != null) {
            cache.remove(positionId + slotId);
        }
    }

    private void clearCachedEntries() {
        removeCachedEntry(firstSlotId);
        removeCachedEntry(secondSlotId);
        removeCachedEntry(thirdSlotId);
    }

    // Entry key is false while a request is pending; the value holds the loaded ad, or null when none was filled.
    private void cacheEntry(String slotId, Map.Entry<Boolean, Object> entry) {
        if (TextUtils.isEmpty(slotId) || adController == null) {
            return;
        }

        Map<String, Map.Entry<Boolean, Object>> cache = adController.getCachedAds(this);
        // When the controller has no map yet, a new one is created; cacheAds hands the map back
        // after every put.
        if (cache == null) {
            cache = new HashMap<>();
        }
        cache.put(positionId + slotId, entry);
        adController.cacheAds(this, cache);
    }

    /**
     * Used while nothing is ready: shows the placeholders and hides parentLayout, the container
     * that ads are rendered into.
     */
    private void showAdViews() {
        ad250View.setVisibility(VISIBLE);
        dfpImageView.setVisibility(VISIBLE);
        parentLayout.setVisibility(GONE);
    }

    private void showAdContainer() {
        ad250View.setVisibility(View.GONE);
        dfpImageView.setVisibility(View.GONE);
        parentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Renders a finished entry by slot type. Type 1 values are cast to View and type 3 values to
     * AdItem, so the cached value must match the slot's type.
     */
    private void showCachedValue(int slotType, Object value) {
        if (slotType == 1) {
            showViewAd((View) value);
            return;
        }
        if (slotType == 3) {
            showAdContainer();
            AdItem item = (AdItem) value;
            item.setFilled(true);
            AdBinder.bindAdToGroup(parentLayout, adController, item);
        }
    }

    /**
     * A null view still switches to the empty container, which hides the placeholders.
     */
    private void showViewAd(@Nullable View view) {
        showAdContainer();
        if (view == null) {
            return;
        }
        parentLayout.setVisibility(VISIBLE);
        AdViewHelper.attachAdView(view, parentLayout);
    }

    /**
     * Unlike showCachedValue, this picks the rendering by the value's class instead of the slot
     * type, and resets the AdItem index to 0 before binding. A missing entry leads to
     * requestPrimaryAd.
     */
    private void displayCachedAd(Context context, String slotId) {
        Map.Entry<Boolean, Object> entry = getCachedEntry(slotId);
        if (entry == null) {
            requestPrimaryAd(context, slotId);
            return;
        }
        boolean pending = !entry.getKey();
        Object value = entry.getValue();
        if (pending || value == null) {
            showAdViews();
        } else if (value instanceof View) {
            showViewAd((View) value);
        } else if (value instanceof AdItem) {
            showAdContainer();
            AdItem adItem = (AdItem) value;
            adItem.setFilled(true);
            adItem.setIndex(0);
            AdBinder.bindAdToGroup(parentLayout, adController, adItem);
        }
    }

    /**
     * Looks up child views, so it must run after the layout content exists. It also hides the
     * title view and records the position used in cache keys.
     */
    private void initViews(int position) {
        parentLayout = findViewById(R.id.ll_parent);
        ad250View = findViewById(R.id.ad250);
        dfpImageView = findViewById(R.id.dfp_ad_image);
        findViewById(R.id.tv_ad_title).setVisibility(GONE);
        positionId = position;
    }

    /**
     * On the first successful feed load, applies the brief text ad config, optionally clears the
     * cache and starts loading. handled makes repeated success callbacks to this listener do
     * nothing, and an error resets it so a later success is still applied.
     */
    private void requestAdConfig(boolean clearCache, final int position) {
        MasterFeedManager feedManager = MasterFeedManager.getMasterManager(getContext());
        feedManager.loadFeed(new AdConfigListener() {
            private boolean handled;

            @Override
            public void onRootFeedError(VolleyError error) {
                handled = false;
            }

            @Override
            public void onRootFeedLoaded(AppConfig config) {
                if (handled) {
                    return;
                }
                handled = true;
                applyAdConfig(config.getAdData().getBriefTextAd(), position);
                if (clearCache) {
                    clearCachedEntries();
                }
                tryLoadAd();
            }
        });
    }

    /**
     * initViews runs even when the config is null, and in that case the slot fields keep their
     * previous values.
     */
    private void applyAdConfig(AdConfig adConfig, int position) {
        initViews(position);
        if (adConfig == null) {
            return;
        }
        this.firstSlotId = adConfig.getAdCode(1);
        this.firstSlotType = adConfig.getAdType(1);
        this.secondSlotId = adConfig.getAdCode(2);
        this.secondSlotType = adConfig.getAdType(2);
        this.thirdSlotId = adConfig.getAdCode(3);
        this.thirdSlotType = adConfig.getAdType(3);
    }

    /**
     * Marks the slot pending before sending, so a tryLoadAd that runs before the callback waits
     * instead of requesting again. The callback later replaces this entry.
     */
    private void requestPrimaryAd(Context context, String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        cacheEntry(adUnitId, new AbstractMap.SimpleEntry<Boolean, Object>(Boolean.FALSE, null));

        AdsManager adsManager = AdsManager.getInstance(context);
        AdRequest2 request = adsManager.resolveAd(adController, 1, 0);
        request.setSlotId(adUnitId);
        sendRequest(context, adsManager, request);
    }

    /**
     * Takes the same pending-marker step as requestPrimaryAd, but also passes requestNonce to
     * resolveAd and sets a nonce built by AdViewHelper.
     */
    private void requestSecondaryAd(Context context, String slotId) {
        if (TextUtils.isEmpty(slotId)) {
            return;
        }

        AdsManager am = AdsManager.getInstance(context);
        cacheEntry(slotId, new AbstractMap.SimpleEntry<Boolean, Object>(Boolean.FALSE, null));
        AdRequest2 request = am.resolveAd(adController,2, requestNonce);
        request.setNonce(AdViewHelper.buildNonce(context));
        request.setSlotId(slotId);
        request.setRequestType(3);
        sendRequest(context, am, request);
    }

    /**
     * Adds the page and section names shared by both request paths, and registers this view as the
     * listener for onAdLoaded and onAdFailed.
     */
    private void sendRequest(Context context, AdsManager adsManager, AdRequest2 request) {
        request.setPageName(pageName);
        request.setSectionName(sectionName);
        adsManager.showAd(context, adController, request, this);
    }

    @Override
    public void onAdLoaded(AdSourceCallback provider, Object ad) {
        // An ItemResponse with neither paid nor organic items marks the type 3 slot finished with
        // no fill. Filled responses are cached under the slot whose type is 3.
        if (ad instanceof ItemResponse) {
            ItemResponse response = (ItemResponse) ad;
            boolean hasPaid = response.getPaidItems() != null && response.getPaidItems().size() > 0;
            boolean hasOrganic = response.getOrganicItems() != null && response.getOrganicItems().size() > 0;
            if (!hasPaid && !hasOrganic) {
                cacheEntry(getSlotId(3), new AbstractMap.SimpleEntry<Boolean, Object>(Boolean.TRUE, null));
                tryLoadAd();
                return;
            }
            // A filled response is wrapped in an AdItem at index 0 that carries the type 3 slot id
            // and the adEnabled flag.
            AdItem item = new AdItem();
            item.setResponse(response);
            item.setIndex(0);
            item.setAdEnabled(adEnabled);
            String slotId = getSlotId(3);
            item.setSlotId(slotId);
            Map.Entry<Boolean, Object> entry = new AbstractMap.SimpleEntry<Boolean, Object>(Boolean.TRUE, item);
            cacheEntry(slotId, entry);
        } else {
            // Any other ad object is cached as-is under the type 1 slot, and showCachedValue later
            // casts it to View.
            Map.Entry<Boolean, Object> entry = new AbstractMap.SimpleEntry<Boolean, Object>(Boolean.TRUE, ad);
            cacheEntry(getSlotId(1), entry);
        }
        // Re-running tryLoadAd finds the completed entry and renders it.
        tryLoadAd();
    }

    @Override
    public void onItemClicked(Object object) {
        // Only Item clicks are forwarded for navigation; other objects are ignored.
        if (object instanceof Item) {
            NavigationHelper.openAdItem(adController, object);
        }
    }

    @Override
    public void onAdFailed(AdSourceCallback provider, int errorCode) {
        // Failures from these two sources close the type 1 slot with an empty result, so tryLoadAd
        // moves to the next slot. Any other failure only drops the type 3 entry and triggers no
        // retry.
        if (provider instanceof DirectAdSource || provider instanceof AdMobOpenWrapAd) {
            Map.Entry<Boolean, Object> entry = new AbstractMap.SimpleEntry<Boolean, Object>(Boolean.TRUE, null);
            cacheEntry(getSlotId(1), entry);
            tryLoadAd();
        } else {
            removeCachedEntry(getSlotId(3));
        }
    }

    /**
     * Maps a slot type back to the first slot, checked in order 1 to 3, configured with that type.
     * For example, types (3, 1, 1) make getSlotId(1) return secondSlotId. With no match it returns
     * an empty string, and cacheEntry then does nothing.
     */
    private String getSlotId(int slotType) {
        if (slotType == firstSlotType) {
            return firstSlotId;
        } else if (slotType == secondSlotType) {
            return secondSlotId;
        } else if (slotType == thirdSlotType) {
            return thirdSlotId;
        }
        return "";
    }

    /**
     * adController is set before clearCachedEntries and tryLoadAd, both of which need it. The cache is
     * cleared using the newly applied slot ids.
     */
    public void configure(AdController adController, AdConfig adConfig, String pageName,
                          String sectionName, boolean adEnable, boolean clearCache, int position) {
        // applyAdConfig also binds the child views, which tryLoadAd needs at the end of this
        // method.
        applyAdConfig(adConfig, position);
        this.pageName = pageName;
        this.sectionName = sectionName;
        this.adEnabled = adEnable;
        this.adController = adController;

        if (clearCache) {
            clearCachedEntries();
        }
        attemptIndex = 1;
        tryLoadAd();
    }

    /**
     * Like configure but reads the AdConfig from the master feed, so the views are bound and
     * loading starts only in the feed callback.
     */
    public void configureAndFetch(AdController adController, String pageName,
                                  String sectionName, boolean adEnable, boolean clearCache, int position) {
        this.pageName = pageName;
        this.sectionName = sectionName;
        this.adEnabled = adEnable;
        this.adController = adController;
        requestAdConfig(clearCache, position);
    }
}
