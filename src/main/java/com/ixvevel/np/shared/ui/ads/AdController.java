/*
 * Collects the ad requests of one screen, adds shared targeting parameters to each, and then loads
 * it at once, queues it or records it for later. requestAd sends every request through assignSlot,
 * prepareRequest and loadAd. setDeferredMode(true) later loads the queued requests that were not
 * yet shown. Slot ids are the keys of both pendingRequests and shownSlots, and Colombia ids are
 * negated so they never clash with the ids of other request types. clearCache, reset and destroy
 * each undo more state than the one before, and destroy also releases every built ad and the
 * Colombia manager.
 */
package com.ixvevel.np.shared.ui.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.np.baseutils.util.AppUtils;
import com.ixvevel.np.data.model.ads.AdConfig;
import com.ixvevel.np.data.model.ads.AdSectionConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.DmpOptOutManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.ui.ads.nativeads.AdRequestBuilder;
import com.ixvevel.np.shared.ui.ads.targeting.NimbusAdHelper;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdController {
    private final Context context;
    /**
     * Requests waiting to load or kept for refresh, keyed by slot id in insertion order; Colombia
     * entries use the negated id.
     */
    private final Map<Integer, Map.Entry<AdRequest2, AdListener2>> pendingRequests;
    private final com.ixvevel.np.data.model.ads.AdItem adItem;
    /**
     * Every ad source that was built and allowed to load, kept so destroy can release it.
     */
    private final List<AdSourceCallback> builtAds;
    /**
     * Ads stored by cacheAds under the string form of the caller's key.
     */
    private final HashMap<String, Map<String, Map.Entry<Boolean, Object>>> adCache;
    private ColombiaAdManager colombiaManager;
    private String publisherId;
    private String langName;
    private String appVersion;
    private boolean deferredMode;
    private boolean adsEnabled;
    /**
     * Source of Colombia slot ids; the first id handed out is 1, and reset sets it back to zero
     * only while a Colombia manager exists.
     */
    private int slotCounter;
    private boolean allowRefresh = true;
    private String storyId;
    private String blockName;
    private String templateType;
    /**
     * Slots that already loaded, keyed the same way as pendingRequests; isShown treats a missing
     * key as not shown.
     */
    private final Map<Integer, Boolean> shownSlots = new HashMap<>();
    /**
     * Built with the no-argument constructor, so scheduleReset runs reset on the looper of the
     * thread that created this controller.
     */
    private final Handler handler = new Handler();

    public AdController(Context context, PublicationId publicationId, com.ixvevel.np.data.model.ads.AdItem item) {
        this.context = context;
        // A missing targeting object is replaced, so adItem is never null when buildParams reads
        // it.
        adItem = item != null ? item : new com.ixvevel.np.data.model.ads.AdItem();
        adCache = new HashMap<>();
        pendingRequests = new LinkedHashMap<>();
        builtAds = new LinkedList<>();
        configure(publicationId);
    }

    private boolean isAllowed() {
        return true;
    }

    public void setAdsEnabled(boolean enabled) {
        // The flag changes only while the feed enables primary ads; otherwise it keeps its earlier
        // value, which starts as false.
        if (MasterFeedManager.getFeedSettings(context).isPrimaryAdsEnabled()) {
            this.adsEnabled = enabled;
        }
    }

    public void setBlockName(String name) {
        this.blockName = name;
    }

    public void setAllowRefresh(boolean allow) {
        this.allowRefresh = allow;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setTemplateType(String s) {
        this.templateType = s;
    }

    /** Per-article ad section (the first targeting part); null or empty keeps the section's own. */
    public void setAdCategory(String category) {
        if (!TextUtils.isEmpty(category)) {
            adItem.setFirst(category);
        }
    }

    /**
     * Negating the Colombia id keeps it apart from other slots: Colombia slot 3 is stored under
     * -3, while a display slot 3 uses 3.
     */
    private void markShown(AdRequest2 request) {
        int id = assignSlot(request);
        if (request instanceof ColombiaRequestBuilder) {
            id = -id;
        }
        shownSlots.put(id, Boolean.TRUE);
    }

    /**
     * Sets the referer and attaches the buildParams output; requestAd runs this before any load,
     * so each built ad carries the current targeting.
     */
    private void prepareRequest(AdRequest2 request) {
        request.setReferer(AdsManager.getInstance(context).getContentUrl());
        request.addExtras(request
                .addSectionParam(buildParams(request)));
    }

    /**
     * When AdsManager refuses the request, nothing loads and the listener gets onAdFailed with
     * code -1; the return value tells the caller whether to keep the built source.
     */
    private boolean loadAd(Context context, AdRequest2 request, AdSourceCallback callback, AdListener2 listener) {
        boolean allowed = AdsManager.getInstance(context).isAdAllowed(request);
        if (allowed) {
            callback.load(context, listener);
        } else {
            listener.onAdFailed(callback, -1);
        }
        return allowed;
    }

    /**
     * For a Colombia request, each call takes the next counter value and writes it into the
     * request through setRefreshInterval; other requests keep the slot id they already carry.
     */
    private int assignSlot(AdRequest2 req) {
        int id;
        if (req instanceof ColombiaRequestBuilder) {
            id = nextSlotId();
            req.setRefreshInterval(id);
            ((ColombiaRequestBuilder) req).setAutoPlay(isAllowed());
        } else {
            id = req.getSlotId();
        }
        return id;
    }

    private int nextSlotId() {
        return ++slotCounter;
    }

    private String getAdvertisingId() {
        ThemeUtils util = ThemeUtils.getInstance(context);
        return util.getAutoPlayString();
    }

    private boolean isShown(AdRequest2 request) {
        int key = assignSlot(request);
        if (request instanceof ColombiaRequestBuilder) {
            key = -key;
        }

        return shownSlots.containsKey(key) && shownSlots.get(key);
    }

    /**
     * Keys are collected first and removed after the loop, because removing from the map while
     * iterating its entry set throws ConcurrentModificationException; only Colombia entries are
     * dropped.
     */
    private void removeLazyRequests() {
        List<Integer> list = new LinkedList<>();
        for (Map.Entry<Integer, Map.Entry<AdRequest2, AdListener2>> entry : pendingRequests.entrySet()) {
            AdRequest2 request = entry.getValue().getKey();
            if (request instanceof ColombiaRequestBuilder) {
                list.add(entry.getKey());
            }
        }

        for (Integer key : list) {
            pendingRequests.remove(key);
        }
    }

    private void configure(PublicationId id) {
        Context context = this.context;
        appVersion = AppUtils.getVersionName(context);
        // langName and appVersion are set even without a publication id, so buildParams always has
        // them.
        langName = context.getString(R.string.pull_lang_name);
        if (id == null) {
            return;
        }
        // Example: publication "Ab Cd" with language "Xy" gives the publisher id "abcd_xy";
        // without an id, publisherId stays null.
        String placement = id.publicationName.replace(" ", "") + "_" + langName;
        publisherId = placement.toLowerCase();
    }

    public void setDeferredMode(boolean deferred) {
        // Setting the current value again does nothing, and turning deferral off only records it;
        // queued work runs only on the switch to on.
        if (deferred == this.deferredMode) {
            return;
        }
        deferredMode = deferred;
        if (!deferred) {
            return;
        }
        List<Integer> list = new LinkedList<>();
        for (Map.Entry<Integer, Map.Entry<AdRequest2, AdListener2>> entry : pendingRequests.entrySet()) {
            Map.Entry<AdRequest2, AdListener2> mapping = entry.getValue();
            AdRequest2 request = mapping.getKey();
            // Shown requests are skipped before they can be listed for removal, so their entries
            // stay queued.
            if (isShown(request)) {
                continue;
            }
            boolean shouldBuild = true;
            // Each unshown Colombia entry is removed after the loop whether it loads or not, and
            // it builds only when its autoplay flag is set; other requests always build.
            if (request instanceof ColombiaRequestBuilder) {
                list.add(entry.getKey());
                shouldBuild = ((ColombiaRequestBuilder) request).isAutoPlay();
            }
            if (shouldBuild) {
                AdSourceCallback callback = request.build();
                if (loadAd(context, request, callback, mapping.getValue())) {
                    builtAds.add(callback);
                }
            }
        }
        for (Integer key : list) {
            pendingRequests.remove(key);
        }
    }

    public void setAdItem(com.ixvevel.np.data.model.ads.AdItem adItem) {
        // Copied into the existing object, so anyone holding getAdItem() sees the new values.
        this.adItem.copyFrom(adItem);
    }

    public void applyConfig(SectionItem section) {
        // Without a first sub-section title the targeting is left unchanged; the second and third
        // titles may be empty, and buildParams then leaves them out.
        if (section == null || TextUtils.isEmpty(section.getSubSecTitle1())) {
            return;
        }
        com.ixvevel.np.data.model.ads.AdItem item = new com.ixvevel.np.data.model.ads.AdItem();
        item.setFirst(section.getSubSecTitle1());
        item.setSecond(section.getSubSecTitle2());
        item.setThird(section.getSubSecTitle3());
        setAdItem(item);
    }

    public void clearCache() {
        // Clearing shownSlots lets slots that already loaded be requested again.
        adCache.clear();
        shownSlots.clear();
    }

    public Map<String, Map.Entry<Boolean, Object>> getCachedAds(Object key) {
        // Keys are matched by toString, the same as cacheAds; a key that was never cached gives
        // null.
        String cacheKey = key.toString();
        return adCache.get(cacheKey);
    }

    public AdConfig findAd(String section, String name) {
        AdSectionConfig config = MasterFeedManager.getAdsConfig(context).getSection(section);
        if (config == null) {
            return null;
        } else {
            return config.getConfig(name);
        }
    }

    public ColombiaAdManager getAdManager() {
        // Created on first use; after destroy, the next call builds a new manager.
        if (colombiaManager == null) {
            colombiaManager = ColombiaAdManager.create(context);
        }
        return colombiaManager;
    }

    public Context getContext() {
        return context;
    }

    public com.ixvevel.np.data.model.ads.AdItem getAdItem() {
        return adItem;
    }

    public String getConfigName() {
        return adItem != null ? adItem.getFirst() : null;
    }

    public void requestAd(Context context, AdRequest2 request, AdListener2 listener) {
        // The slot is fixed and the targeting attached before the shown check; for Colombia
        // requests isShown calls assignSlot again and so takes a further id.
        int slotId = assignSlot(request);
        prepareRequest(request);
        if (adsEnabled && isShown(request)) {
            return;
        }
        // The ad loads now in deferred or enabled mode, but the shown mark is set only when ads
        // are enabled and deferral is off.
        if (deferredMode || adsEnabled) {
            AdSourceCallback callback = request.build();
            if (loadAd(context, request, callback, listener)) {
                builtAds.add(callback);
                if (!deferredMode && adsEnabled) {
                    markShown(request);
                }
            }
        } else if (request instanceof ColombiaRequestBuilder) {
            pendingRequests.put(-slotId, new AbstractMap.SimpleEntry<>(request, listener));
        }
        // Display and native requests are recorded under the plain slot id even after loading, as
        // long as refresh is allowed or the request has video.
        if ((request instanceof DfpRequestBuilder || request instanceof AdRequestBuilder)
                && (allowRefresh || request.isVideoEnabled())) {
            pendingRequests.put(slotId, new AbstractMap.SimpleEntry<>(request, listener));
        }
    }

    public Bundle getAdBundle() {
        // Passes null as the request, so the bundle never carries the "npa" flag.
        return NimbusAdHelper.toBundle(buildParams(null));
    }

    public HashMap<String, String> buildParams(AdRequest2 req) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sg", DmpOptOutManager.getAudienceSegments());
        params.put("Ver", appVersion);
        params.put("autoplay", getAdvertisingId());
        params.put("Lang", langName);
        params.put("PUBID", publisherId);
        // "npa" is set to "1" only for display and native requests, and only while personalised
        // ads are off.
        if (req instanceof DfpRequestBuilder || req instanceof AdRequestBuilder) {
            if (!NimbusAdHelper.personalizedAds) {
                params.put("npa", "1");
            }
        }
        // Optional values are left out when null or empty instead of being sent blank.
        if (!TextUtils.isEmpty(blockName)) {
            params.put("BL", blockName);
        }
        if (!TextUtils.isEmpty(storyId)) {
            params.put("storyID", storyId);
        }
        if (!TextUtils.isEmpty(templateType)) {
            params.put("templateType", templateType);
        }
        // Reads the first three entries of the targeting array as section, sub-section and last
        // sub-section.
        String[] values = adItem.toArray();
        if (!TextUtils.isEmpty(values[0])) {
            params.put("Section", values[0]);
        }
        if (!TextUtils.isEmpty(values[1])) {
            params.put("SubSCN", values[1]);
        }
        if (!TextUtils.isEmpty(values[2])) {
            params.put("LastSubSCN", values[2]);
        }
        return params;
    }

    public void destroy() {
        // Built ads are destroyed but builtAds keeps its entries; nulling the manager makes
        // getAdManager create a fresh one.
        clearCache();
        pendingRequests.clear();
        for (AdSourceCallback callback : builtAds) {
            callback.destroy();
        }
        if (colombiaManager != null) {
            colombiaManager.destroy();
            colombiaManager = null;
        }
    }

    public void pause() {
        if (colombiaManager != null) {
            colombiaManager.onPause();
        }
    }

    public void resume() {
        if (colombiaManager != null) {
            colombiaManager.onResume();
        }
    }

    public void scheduleReset() {
        // Runs reset 100 ms later on the handler's looper.
        handler.postDelayed(
                this::reset, 100
        );
    }

    public void cacheAds(Object key, Map<String, Map.Entry<Boolean, Object>> ads) {
        adCache.put(key.toString(), ads);
    }

    public void reset() {
        // Unlike destroy, reset keeps display requests queued and the Colombia manager alive.
        clearCache();
        removeLazyRequests();
        if (colombiaManager != null) {
            slotCounter = 0;
            colombiaManager.reset();
        }
    }
}
