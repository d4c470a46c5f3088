/*
 * Connects one Colombia native-ad request to the app's AdListener2 callbacks. create builds the
 * request and registers the new instance as its listener, so the SDK reports this slot's results
 * back here. load stores the caller's listener and sends the request. Later callbacks forward
 * clicks, failures and loads to that listener, and loads wait on the shared DebouncedComponent
 * until it is not busy. After destroy clears the listener, every forwarding callback does nothing.
 */
package com.ixvevel.np.shared.ui.ads

import android.content.Context
import android.text.TextUtils
import app.article.parser.ContentUtils
import com.ixvevel.colombia.android.commons.USER_ACTION
import com.ixvevel.colombia.android.internal.ColombiaException
import com.ixvevel.colombia.android.service.AdListener
import com.ixvevel.colombia.android.service.AdSize
import com.ixvevel.colombia.android.service.Colombia
import com.ixvevel.colombia.android.service.ColombiaAdManager
import com.ixvevel.colombia.android.service.ColombiaAdRequest
import com.ixvevel.colombia.android.service.Item
import com.ixvevel.colombia.android.service.ItemResponse
import com.ixvevel.colombia.android.service.PublisherAdRequest
import com.ixvevel.np.core.base.DebouncedComponent
import com.ixvevel.np.core.di.ServiceLocator
import com.ixvevel.np.nplogger.AppLogger

class ColombiaAdListener : AdListener(), AdSourceCallback {
    /**
     * Set by load and cleared by destroy; callbacks read it when they fire, so a result arriving
     * after destroy is dropped.
     */
    private var listener: AdListener2? = null
    private var adRequest: ColombiaAdRequest? = null
    /**
     * While this is null, loaded items are never posted or delivered.
     */
    private var adLoader: DebouncedComponent? = null
    /**
     * Used only in debug log lines, e.g. unit "12345::abc" with type 3 gives "12345::abc_3".
     */
    private var adUnitKey: String? = null

    companion object {
        @JvmStatic
        fun create(
            adRequestBuilder: ColombiaAdRequest.Builder,
            unitId: String,
            type: Int,
            tag: String?,
            defTarget: HashMap<String, String>?,
            isInterstitial: Boolean
        ): ColombiaAdListener {
            val adListener = ColombiaAdListener()
            if (defTarget != null && defTarget.size > 0) {
                for (entry in defTarget.entries) {
                    adRequestBuilder.addCustomAudience(entry.key, entry.value)
                }
            }
            // "slot::gamPlacementId"
            val unitIds = unitId.split("::")
            adRequestBuilder.playInlineAsInterstitial(isInterstitial)
            adRequestBuilder.addRequest(
                PublisherAdRequest.Builder(
                    ContentUtils.parseLong(unitIds[0]),
                    type,
                    tag,
                    adListener
                ).build()
            )
            // The placement part is optional: "12345" splits into one part and skips this block,
            // and so does "12345::", whose second part is empty.
            if (unitIds.size > 1 && !TextUtils.isEmpty(unitIds[1])) {
                val sizes = ArrayList<AdSize>()
                sizes.add(AdSize.LARGE_BANNER)
                sizes.add(AdSize.MEDIUM_RECTANGLE)
                adRequestBuilder.gamPlacementId(unitIds[1], AdSize.LARGE_BANNER, sizes)
            }
            adListener.adUnitKey = unitId + "_" + type
            adListener.adRequest = adRequestBuilder.build()
            return adListener
        }
    }

    /**
     * Called on every load but fetches only once; a failure is logged and leaves adLoader null, so
     * a later load tries again.
     */
    private fun initAdLoader(context: Context) {
        try {
            if (adLoader != null) {
                return
            }
            val sl = ServiceLocator.getInstance<ServiceLocator>(context)
            adLoader = sl.adsComponentWrapper
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }

    /**
     * Only content-type items with a non-empty adUrl are forwarded as clicks; null and other item
     * types are rejected.
     */
    private fun isValidContentItem(item: Item?): Boolean {
        return item != null
                && ColombiaAdManager.ITEM_TYPE.CONTENT == item.itemType
                && !TextUtils.isEmpty(item.adUrl)
    }

    /**
     * The listener is stored before the request is sent so callbacks have a target; a
     * ColombiaException is only logged, and the listener is not told of it.
     */
    override fun load(context: Context, listener: AdListener2) {
        this.listener = listener
        try {
            initAdLoader(context)
            AppLogger.debug("AdmobAds_CTN", "AdRequested $adUnitKey")
            Colombia.getNativeAds(adRequest)
        } catch (e: ColombiaException) {
            AppLogger.printException(e)
        }
    }

    override fun destroy() {
        listener = null
        adRequest = null
    }

    /**
     * Forwards the item and returns true only when a listener is set and the item passes
     * isValidContentItem; otherwise it returns false.
     */
    override fun onItemClick(item: Item): Boolean {
        if (listener != null && isValidContentItem(item)) {
            val l = listener
            if (l != null) {
                l.onItemClicked(item)
            }
            return true
        }
        return false
    }

    override fun onItemLoaded(colombiaAdRequest: ColombiaAdRequest, itemResponse: ItemResponse) {
        if (adLoader != null) {
            // Delivery is deferred until the loader is idle; the runnable re-posts itself while
            // the loader reports busy, so it may run several times before onAdLoaded is called
            // once.
            adLoader!!.postWhenIdle(object : Runnable {
                override fun run() {
                    // The listener is read at run time, not at post time, so a destroy before the
                    // runnable runs cancels delivery.
                    val l = listener ?: return
                    if (adLoader!!.isBusy) {
                        if (adLoader != null) {
                            adLoader!!.postWhenIdle(this)
                        }
                    } else {
                        AppLogger.debug("AdmobAds_CTN", "AdLoaded $adUnitKey")
                        l.onAdLoaded(this@ColombiaAdListener, itemResponse)
                    }
                }
            })
        }
    }

    /**
     * Always reports error code 0; the request, response and exception are not passed on.
     */
    override fun onItemRequestFailed(
        colombiaAdRequest: ColombiaAdRequest,
        itemResponse: ItemResponse,
        e: Exception
    ) {
        if (listener == null) return
        AppLogger.debug("AdmobAds_CTN", "Failed $adUnitKey")
        val l = listener
        if (l != null) {
            l.onAdFailed(this, 0)
        }
    }

    /**
     * Each media callback keeps the base AdListener behaviour by calling super first, then only
     * adds a debug log tagged with adUnitKey.
     */
    override fun onMediaItemClicked(colombiaItem: Item) {
        super.onMediaItemClicked(colombiaItem)
        AppLogger.debug("AdmobAds_CTN", "onMediaItemClicked $adUnitKey")
    }

    override fun onMediaItemClosed(colombiaItem: Item, action: USER_ACTION) {
        super.onMediaItemClosed(colombiaItem, action)
        AppLogger.debug("AdmobAds_CTN", "onMediaItemClosed $adUnitKey")
    }

    override fun onMediaItemCompleted(colombiaItem: Item, action: Int) {
        super.onMediaItemCompleted(colombiaItem, action)
        AppLogger.debug("AdmobAds_CTN", "onMediaItemCompleted $adUnitKey")
    }

    override fun onMediaItemDisplayed(colombiaItem: Item) {
        super.onMediaItemDisplayed(colombiaItem)
        AppLogger.debug("AdmobAds_CTN", "onMediaItemDisplayed $adUnitKey")
    }

    override fun onMediaItemError(colombiaItem: Item, exception: Exception) {
        super.onMediaItemError(colombiaItem, exception)
        AppLogger.debug("AdmobAds_CTN", "onMediaItemError $adUnitKey")
    }

    override fun onMediaItemSkipEnabled(colombiaItem: Item) {
        super.onMediaItemSkipEnabled(colombiaItem)
        AppLogger.debug("AdmobAds_CTN", "onMediaItemSkipEnabled $adUnitKey")
    }
}
