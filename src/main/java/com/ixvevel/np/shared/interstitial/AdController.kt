/*
 * Decides, for each ad row in a list, which layout to inflate, which holder to create and which ad
 * to show, and keeps its results in a map held by the request manager under this controller.
 * resolveSlot first turns a raw row (a news item, a feed ad, JSON or a config) into an AdConfig.
 * getLayoutFor and createViewHolder2 read the cache for the primary code only, while loadAd walks
 * the numbered codes. Each cache entry pairs a done flag with a result: false means a request is
 * in flight, true with null means the request failed or came back empty, and true with a value
 * means an ad loaded. Requests go through AdsManager, and their callbacks write the cache and then
 * tell the AdRefreshListener.
 */
package com.ixvevel.np.shared.interstitial

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.ixvevel.colombia.android.service.ItemResponse
import com.ixvevel.np.data.model.ads.AdConfig
import com.ixvevel.np.data.model.article3.AdItem as FeedAdItem
import com.ixvevel.np.data.model.item.NewsItem2
import com.ixvevel.np.networking.NetworkManager
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.AdsManager
import com.ixvevel.np.shared.adcontrol.AdsPrefManager
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.ui.ads.AdListener2
import com.ixvevel.np.shared.ui.ads.AdRequest2
import com.ixvevel.np.shared.ui.ads.AdController as AdRequestManager
import com.ixvevel.np.shared.ui.ads.AdSourceCallback
import com.ixvevel.np.shared.ui.ads.AdItem
import com.ixvevel.np.shared.ui.ads.MrecPlusLayout
import com.ixvevel.np.shared.ui.ads.render.AdBinder
import com.ixvevel.np.shared.utils.NavigationHelper
import com.ixvevel.np.shared.web.AdViewHelper
import org.json.JSONObject
import java.security.SecureRandom
import java.util.AbstractMap
import java.util.HashMap

class AdController(
    private val requestManager: AdRequestManager,
    private val slotType: Int,
    private val listener: AdRefreshListener?,
) {
    private var emptyLayout = R.layout.ad_empty
    private var disabledLayout = R.layout.ad_disabled
    /**
     * A non-negative random id, from 0 to Integer.MAX_VALUE - 1, that is passed to resolveAd for
     * network requests only; shared requests pass 0.
     */
    private val requestId: Int = SecureRandom().nextInt(Integer.MAX_VALUE)

    /**
     * Set by configure, not by the constructor. It is copied into each wrapped AdItem's index and
     * passed to AdBinder to pick the layout and the holder.
     */
    private var adSlotType: Int = 2

    /**
     * When false, every Colombia code is requested as unpaid; when true, only codes 2 and 3 are
     * requested as paid.
     */
    private var useFallback: Boolean = true

    /**
     * When false, one code shares a single cache entry across all rows; for example, row 4 with
     * code "X" keys as "4X" when this is on and as "X" when it is off.
     */
    private var useIndexKey: Boolean = true

    // Walks the configured ad codes in order (at most three) until one is usable.
    private fun tryLoadAd(
        context: Context,
        value: Any?,
        index: Int,
        keyIndex: Int,
        adConfig: AdConfig?,
    ) {
        // Indexes are 1-based, so codes 1 to 3 are tried and the call for index 4 ends the
        // recursion.
        if (index > 3) return
        if (!isAdEnabled(adConfig)) return

        // The view is told the ad is unavailable on every attempt, recursive ones included, before
        // the cache is read; a hit further on then calls onAdLoaded.
        if (value is AdView2) {
            value.onAdUnavailable()
        }
        val adCode = adConfig?.getAdCode(index)
        val adType = adConfig?.getAdType(index) ?: -1
        // An empty code or a missing type (-1) skips straight to the next index without touching
        // the cache.
        if (!TextUtils.isEmpty(adCode) && adType != -1) {
            val entry = getCachedEntry(keyIndex, adCode)
            // No entry means nothing has been asked for this row and code yet. The method returns
            // after starting at most one request, so later codes are reached only on a later call,
            // once this entry is marked done with null.
            if (entry == null) {
                if (NetworkManager.getInstance().isReady) {
                    // Type 3 goes through fetchAd as a shared request and type 1 as a network
                    // request; any other type starts nothing and caches nothing.
                    when (adType) {
                        3 -> {
                            // The first code is never sponsored, and no code is when fallback is
                            // off. The value ends up in AdItem.setPaid.
                            val sponsored = index != 1 && useFallback
                            fetchAd(context, value, adCode, keyIndex, sponsored)
                        }

                        1 -> requestNetworkAd(context, adCode, keyIndex)
                        else -> {}
                    }
                }
                // This also returns when the network is not ready, with nothing cached, so the
                // next load tries the same code again.
                return
            }

            // A false key is the in-flight marker that the request methods store, so this flag is
            // true while a request is pending, whatever its name says.
            val fromNetwork = !entry.key
            val adItem = entry.value
            if (value is AdView2) {
                // Done with no value means failed or empty, so the next code is tried. For
                // example, if code 1 failed and code 2 is pending, the view is told unavailable
                // once per attempt and nothing loads.
                if (adItem == null && !fromNetwork) {
                    tryLoadAd(context, value, index + 1, keyIndex, adConfig)
                } else if (fromNetwork) {
                    value.onAdUnavailable()
                } else {
                    // The value is an AdItem for Colombia responses, or the raw result for any
                    // other source.
                    value.onAdLoaded(requestManager, adItem)
                }
            }
            return
        }
        tryLoadAd(context, value, index + 1, keyIndex, adConfig)
    }

    /**
     * When tryLoadAd calls this, the same lookup has just returned null, so it goes straight to
     * requestSharedAd; the cache branch only matters for other callers.
     */
    private fun fetchAd(context: Context, view: Any?, adCode: String?, index: Int, sponsored: Boolean) {
        val entry = getCachedEntry(index, adCode)
        if (entry == null) {
            requestSharedAd(context, adCode, index, sponsored)
            return
        }
        val fromNetwork = !entry.key
        val adItem = entry.value
        if (view is AdView2) {
            if (!fromNetwork && adItem != null) {
                view.onAdLoaded(requestManager, adItem)
            } else {
                view.onAdUnavailable()
            }
        }
    }

    // Cache keys carry the slot index unless index keys are switched off.
    private fun cacheKey(index: Int, adCode: String): String {
        return if (useIndexKey) "$index$adCode" else adCode
    }

    /**
     * Returns null for an empty code or when the manager holds no map for this controller.
     */
    private fun getCachedEntry(index: Int, adCode: String?): Map.Entry<Boolean, Any?>? {
        if (TextUtils.isEmpty(adCode)) return null
        val cachedAds = requestManager.getCachedAds(this)
        return cachedAds?.get(cacheKey(index, adCode.toString()))
    }

    /**
     * Checks run in a fixed order: no config gives the empty layout, then a disabled config gives
     * the disabled layout. A CTN primary config uses its cached item's layout only once that item
     * is loaded. Any other config gets the MREC-plus placeholder or the constructor's slotType.
     */
    private fun resolveLayout(
        index: Int,
        adData: AdConfig?,
        @Suppress("UNUSED_PARAMETER") position: Any?,
    ): Int {
        if (adData == null) return emptyLayout
        val entry = getCachedEntry(index, adData.primaryAdCode)
        if (!isAdEnabled(adData)) return disabledLayout
        if (adData.isCtnPrimary) {
            if (entry != null && entry.key && entry.value != null) {
                return AdBinder.getItemLayout(adSlotType, entry.value as AdItem)
            }
            return emptyLayout
        }
        return if (shouldUseMrecPlus(adData)) {
            MrecPlusLayout.placeholderLayout
        } else {
            slotType
        }
    }

    private fun shouldUseMrecPlus(adData: AdConfig): Boolean {
        // MREC-plus needs the session flag to equal exactly 1, an active config in the master
        // feed, and this slot's key enabled in that config.
        if (MrecPlusLayout.sessionEnabled != 1) return false
        val mrecConfig = MasterFeedManager.getAdsConfig(
            requestManager.getContext()
        ).mrecPlusModel
        return mrecConfig != null && mrecConfig.isActive && mrecConfig.isSlotEnabled(adData.key)
    }

    private fun requestSharedAd(context: Context, adCode: String?, index: Int, sponsored: Boolean) {
        if (TextUtils.isEmpty(adCode)) return
        // Marking the entry in flight before the request goes out means later binds see an entry
        // and do not start a second request while this one is pending.
        storeEntry(index, adCode, AbstractMap.SimpleEntry<Boolean, Any?>(false, null))
        val adsManager = AdsManager.getInstance(context)
        // Shared requests pass 1 and 0 to resolveAd, while network requests pass 2 and this
        // controller's requestId.
        val requestBuilder = adsManager.resolveAd(requestManager, 1, 0)
        executeRequest(context, adsManager, requestBuilder, adCode, index, sponsored)
    }

    private fun requestNetworkAd(context: Context, adCode: String?, index: Int) {
        if (TextUtils.isEmpty(adCode)) return
        val adsManager = AdsManager.getInstance(context)
        storeEntry(index, adCode, AbstractMap.SimpleEntry<Boolean, Any?>(false, null))
        val requestBuilder =
            adsManager.resolveAd(requestManager, 2, requestId)
        // Network requests also get article ad sizes and position 3, and they are never marked
        // paid.
        requestBuilder.setAdSizes(AdViewHelper.getArticleAdSizes(context))
        requestBuilder.setPosition(3)
        executeRequest(context, adsManager, requestBuilder, adCode, index, false)
    }

    private fun storeEntry(index: Int, adCode: String?, entry: Map.Entry<Boolean, Any?>) {
        if (TextUtils.isEmpty(adCode)) return
        // Uses a new map when the manager has none and writes it back with cacheAds each time, so
        // the first store is what registers the map.
        val map = requestManager.getCachedAds(this) ?: HashMap()
        map[cacheKey(index, adCode!!)] = entry
        requestManager.cacheAds(this, map)
    }

    private fun executeRequest(
        context: Context,
        adsManager: AdsManager,
        requestBuilder: AdRequest2,
        adCode: String?,
        slot: Int,
        paid: Boolean,
    ) {
        requestBuilder.setAdUnitId(adCode!!)
        adsManager.showAd(
            context, requestManager, requestBuilder,
            object : AdListener2 {
                // A ready ad is opened through NavigationHelper and the cache is left unchanged.
                override fun onAdReady(adResult: Any) {
                    NavigationHelper.openAdItem(getRequestManager(), adResult)
                }

                override fun onAdFailed(ad: AdSourceCallback, errorCode: Int) {
                    // A failure is cached as done with null, which makes the next tryLoadAd move
                    // on to the next code. The listener only hears onRequestComplete.
                    putEntry(this@AdController, slot, adCode, AbstractMap.SimpleEntry<Boolean, Any?>(true, null))
                    val watcher = getListener(this@AdController)
                    watcher?.onRequestComplete(slot)
                }

                override fun onAdLoaded(ad: AdSourceCallback, result: Any) {
                    if (result is ItemResponse) {
                        // A null list counts as zero items.
                        val paidCount = result.getPaidItems()?.size ?: 0
                        val organicCount = result.getOrganicItems()?.size ?: 0
                        // An empty Colombia response is cached as failed, so the next code is tried.
                        if (paidCount <= 0 && organicCount <= 0) {
                            putEntry(this@AdController, slot, adCode, AbstractMap.SimpleEntry<Boolean, Any?>(true, null))
                            getListener(this@AdController)?.onRequestComplete(slot)
                            return
                        }
                        // The wrapper takes its index from adSlotType, its paid flag from the
                        // sponsored choice and its section from the code, and it is always marked
                        // organic.
                        val adItem = AdItem()
                        adItem.setResponse(result)
                        adItem.setIndex(getAdSlotType())
                        adItem.setPaid(paid)
                        adItem.setSection(adCode)
                        adItem.setOrganic(true)
                        putEntry(this@AdController, slot, adCode, AbstractMap.SimpleEntry<Boolean, Any?>(true, adItem))
                    } else {
                        putEntry(this@AdController, slot, adCode, AbstractMap.SimpleEntry<Boolean, Any?>(true, result))
                    }
                    val watcher = getListener(this@AdController)
                    // The listener gets the raw result, not the wrapped AdItem.
                    watcher?.onAdReceived(result)
                    watcher?.onRequestComplete(slot)
                }
            },
        )
    }

    fun loadAd(context: Context, holderView: Any?, adIndex: Int, rawAdItem: Any?) {
        // Starts at code 1, and adIndex becomes the row part of every cache key.
        tryLoadAd(context, holderView, 1, adIndex, resolveSlot(rawAdItem))
    }

    fun createViewHolder2(
        context: Context,
        parent: ViewGroup,
        slot: Int,
        adIndex: Int,
        rawAdItem: Any?,
    ): SingleTypeAdapter.ItemHolder {
        // The slot here is the layout id that getLayoutFor returned. The empty holder implements
        // AdView2 with callbacks that do nothing, and the disabled holder does not implement it,
        // so tryLoadAd's view calls have no effect on either.
        if (slot == emptyLayout) {
            return EmptyAdViewHolder(slot, context, parent)
        } else if (slot == disabledLayout) {
            return DisabledAdViewHolder(slot, context, parent)
        }
        val adData = resolveSlot(rawAdItem)
        // Only the primary code is looked up. A cached value that is not an AdItem is
        // passed on as null.
        val entry = getCachedEntry(adIndex, adData?.primaryAdCode)
        return AdBinder.createAdHolder(
            context,
            parent,
            slot,
            entry?.value as? AdItem,
            adSlotType,
        )
    }

    /**
     * Every branch maps a row to findAd with a section and a slot name. An AdConfig passes through
     * unchanged and any other type gives null. Two different NewsItem2 classes are handled.
     */
    fun resolveSlot(rawData: Any?): AdConfig? {
        return when (rawData) {
            is NewsItem2 -> requestManager.findAd(rawData.getKicker(), rawData.getSourceLabel())
            // a feed row of the section lists names its slot by its adsec and adcode
            is com.ixvevel.np.data.model.news.NewsItem2 -> requestManager.findAd(rawData.adCategoryField, rawData.adSlotName)

            is FeedAdItem -> requestManager.findAd(rawData.getLabel(), rawData.getKey())

            is JSONObject -> requestManager.findAd(
                rawData.optString("adsec"),
                rawData.optString("slot"),
            )

            else -> rawData as? AdConfig
        }
    }

    fun getRequestManager(): AdRequestManager {
        return requestManager
    }

    fun getAdSlotType(): Int {
        return adSlotType
    }

    fun getContext(): Context {
        return requestManager.getContext()
    }

    fun getSlotType(): Int {
        return slotType
    }

    fun getLayoutFor(adIndex: Int, rawAdItem: Any?): Int {
        return resolveLayout(adIndex, resolveSlot(rawAdItem), rawAdItem)
    }

    /**
     * A null config counts as not enabled. CTN primary configs return the video flag and all other
     * configs return the MREC flag from AdsPrefManager.
     */
    fun isAdEnabled(adData: AdConfig?): Boolean {
        if (adData == null) return false
        if (adData.isCtnPrimary){
            return AdsPrefManager.FACTORY.getInstance(getContext()).isVideoDisabled
        }else{
            return AdsPrefManager.FACTORY.getInstance(getContext()).isMrecDisabled
        }
    }

    /**
     * Does nothing when the manager holds no map, and empty codes are skipped. A removed entry
     * makes the next loadAd request that code again.
     */
    fun clearEntries(index: Int, vararg adCodes: String?) {
        if (adCodes.isEmpty()) return
        val map = requestManager.getCachedAds(this)
        for (adCode in adCodes) {
            if (TextUtils.isEmpty(adCode) || map == null) continue
            map.remove(cacheKey(index, adCode!!))
        }
    }

    /**
     * Changing this changes the keys, so entries stored under the old scheme are no longer found.
     */
    fun setUseIndexKey(useIndexKey: Boolean): AdController {
        this.useIndexKey = useIndexKey
        return this
    }

    fun setEmptyLayout(emptyLayout: Int): AdController {
        this.emptyLayout = emptyLayout
        return this
    }

    /**
     * Copies only when the target row has no loaded value (no entry, in flight, or failed), and
     * copies the source entry as it is, done flag included. For example, with "2X" loaded and "5X"
     * failed, copying from 2 to 5 replaces "5X" with the loaded entry.
     */
    fun copyEntryIfAbsent(fromIndex: Int, toIndex: Int, adCode: String?) {
        if (TextUtils.isEmpty(adCode)) return
        val map = requestManager.getCachedAds(this)
        val cached = map?.get(cacheKey(toIndex, adCode!!))
        if (cached?.value != null) return
        val map2 = requestManager.getCachedAds(this)
        val value = map2?.get(cacheKey(fromIndex, adCode!!))
        if (value == null) return
        storeEntry(toIndex, adCode, value)
    }

    /**
     * Returns this for chaining, like the other setters.
     */
    fun configure(slotType: Int, useFallback: Boolean): AdController {
        this.adSlotType = slotType
        this.useFallback = useFallback
        return this
    }

    class DisabledAdViewHolder(
        layoutId: Int,
        context: Context,
        parent: ViewGroup,
    ) :
        SingleTypeAdapter.ItemHolder(layoutId, context, parent)

    class EmptyAdViewHolder(layoutId: Int, context: Context, parent: ViewGroup) :
        SingleTypeAdapter.ItemHolder(layoutId, context, parent), AdView2 {
        override fun onAdUnavailable() {
        }

        override fun onAdLoaded(
            requestManager: AdRequestManager,
            adResult: Any?,
        ) {
        }
    }

    interface AdView2 {
        fun onAdUnavailable()

        fun onAdLoaded(
            requestManager: AdRequestManager,
            adResult: Any?,
        )
    }

    /**
     * Both callbacks come from the request callbacks in executeRequest; onRequestComplete carries
     * the row index.
     */
    interface AdRefreshListener {
        fun onRequestComplete(adIndex: Int)

        fun onAdReceived(response: Any?)
    }

    /**
     * Lets the anonymous AdListener2 read the listener and write the cache without an explicit
     * outer reference.
     */
    companion object {
        private fun getListener(controller: AdController): AdRefreshListener? {
            return controller.listener
        }

        private fun putEntry(
            controller: AdController,
            index: Int,
            adCode: String?,
            entry: Map.Entry<Boolean, Any?>,
        ) {
            controller.storeEntry(index, adCode, entry)
        }
    }
}
