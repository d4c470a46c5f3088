/*
 * Shows notification entries, each a JSONObject, as a list. Entries whose "type" is "ad" become ad
 * slots, and all others become article rows. For each row, resolveViewType picks the layout,
 * createHolder builds a holder from the entry and the ad configuration, and bindItem either fills
 * the article views or hands the holder to the ad controller to load. The controller reports back
 * through onRequestComplete, which refreshes that single row. init must run before any row is
 * created or bound, because the controller and publication fields are lateinit. Companion helpers
 * turn raw fields into the dateline and call-to-action text.
 */
package com.ixvevel.np.shared.notificationcenter

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.np.android.volley.ImageInfo
import com.ixvevel.np.core.util.ViewVisibility
import com.ixvevel.np.data.model.ads.AdConfig
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder
import com.ixvevel.np.recycler.adapters.base.ListAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.AdRequestHelper
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.interstitial.AdController
import com.ixvevel.np.shared.web.AdViewHelper
import com.ixvevel.np.shared.ui.ads.AdItem
import com.ixvevel.np.shared.ui.ads.AdController as AdsRequestManager
import com.ixvevel.np.shared.ui.ads.MrecPlusLayout
import com.ixvevel.np.shared.ui.ads.render.AdBinder
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import com.ixvevel.np.shared.utils.ShareContent
import com.ixvevel.np.shared.utils.ShareHelper
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView
import org.json.JSONObject

class NotificationListAdapter : ListAdapter<JSONObject>(R.layout.notification_list_item),
    AdController.AdRefreshListener {
    /**
     * Created in init and read by resolveViewType, bindItem and createHolder, so using the adapter
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var adRequestHelper: AdController
    private lateinit var pubLang: PublicationId

    /**
     * Holds the views of an article row. Each lookup is nullable, so a layout lacking any of these
     * ids simply leaves that part unbound.
     */
    private inner class ArticleViewHolder(viewType: Int, context: Context, parent: ViewGroup?, languageId: Int) :
        ItemHolder(viewType, context, parent) {
        val image: ManagerControlledDownloadImageView? =
            findView(R.id.iv_image) as ManagerControlledDownloadImageView?
         val headline: LanguageFontTextView? =
            findView(R.id.tv_headline) as LanguageFontTextView?
         val dateline: LanguageFontTextView? =
            findView(R.id.tv_dateline) as LanguageFontTextView?
         val read: LanguageFontTextView? =
            findView(R.id.tv_read) as LanguageFontTextView?
         val share: View? = findView(R.id.iv_share)

        init {
            headline?.setLanguage(languageId)
            read?.setLanguage(languageId)
            // Share button visibility is decided once per holder from the feed settings, not on
            // each bind, so a settings change shows only on newly created holders.
            if (share != null) {
                val pubSpecific = MasterFeedManager.getFeedSettings(context)
                share.visibility = if (pubSpecific.notificationShareEnabled) View.VISIBLE else View.GONE
            }
        }
    }


    /**
     * Hosts an ad inside container, or switches to adParent when no ad is available; the two
     * methods below always show one of the pair and hide the other.
     */
    private open inner class AdViewHolder(viewType: Int, context: Context, parent: ViewGroup?) :
        ItemHolder(viewType, context, parent), AdController.AdView2 {
        private val container: ViewGroup? = findView(R.id.ll_parent) as ViewGroup?
         val adParent: View? = findView(R.id.dfpAdParent)
        override fun onAdUnavailable() {
            ViewVisibility.show(adParent)
            ViewVisibility.hide(container)
        }

        /**
         * Views are reset first so a recycled holder that last showed the fallback returns to the
         * container. A View result is attached directly and an AdItem is bound through AdBinder.
         * Any other payload leaves only the reset state.
         */
        override fun onAdLoaded(requestManager: AdsRequestManager, adLoadData: Any?) {
            resetAdViews()
            if (adLoadData is View) {
                ViewVisibility.show(container)
                AdViewHelper.attachAdView(adLoadData, container!!)
            } else if (adLoadData is AdItem) {
                AdBinder.bindAdToGroup(
                    container,
                    requestManager,
                    adLoadData
                )
            }
        }

        override fun computeOffsets(
            outRect: Rect,
            lm: RecyclerView.LayoutManager,
            itemCount: Int,
            position: Int
        ) {
            // When the ad container is missing or not visible, the indexed set zeroes left, top,
            // right and bottom, so an empty ad slot adds no spacing.
            super.computeOffsets(outRect, lm, itemCount, position)
            if (container == null || container.visibility != View.VISIBLE) {
                outRect[0, 0, 0] = 0
            }
        }

        open fun resetAdViews() {
            ViewVisibility.hide(adParent)
            ViewVisibility.show(container)
        }

    }

    private inner class MrecPlusViewHolder(viewType: Int, context: Context, parent: ViewGroup?) :
        AdViewHolder(viewType, context, parent) {

        /**
         * Tags adParent at construction so MrecPlusLayout can recognise it in the later visibility
         * updates.
         */
        init {
            MrecPlusLayout.setTagForMrecPlus(adParent)
        }

        /**
         * Visibility is forwarded to MrecPlusLayout only while primary ads are enabled. Attach and
         * detach are paired so it sees both transitions.
         */
        override fun onViewAttached() {
            super.onViewAttached()
            if (AdViewHelper.primaryAdsEnabled) {
                MrecPlusLayout.updateActivityVisibility(adParent, true)
            }
        }

        override fun onViewDetached() {
            super.onViewDetached()
            if (AdViewHelper.primaryAdsEnabled) {
                MrecPlusLayout.updateActivityVisibility(adParent, false)
            }
        }
    }

    private fun loadAd(holder: ItemHolder, context: Context, data: JSONObject, position: Int) {
        adRequestHelper.loadAd(context, holder, position, data)
    }

    /**
     * Missing JSON keys come back from optString as empty strings, which setTextOrHide treats as a
     * reason to hide the view.
     */
    private fun bindArticle(holder: ArticleViewHolder, data: JSONObject, position: Int) {
        holder.headline?.text = data.optString("message")
        setTextOrHide(
            holder.dateline,
            formatTimeAgo(data.optString("uuid")?.toString())
        )
        setTextOrHide(
            holder.read,
            getTapTextForType(holder.context2, data.optString("dl"))
        )
        // bigPicture wins over url. If both are empty the image view is hidden, so a recycled
        // holder doesn't keep an old picture.
        var url: String = data.optString("bigPicture")
        if (TextUtils.isEmpty(url)) {
            url = data.optString("url")
        }
        if (!TextUtils.isEmpty(url)) {
            holder.image?.also {
                ViewVisibility.show(it)
                it.loadImage(ImageInfo(url, 0, 0, null), getRequestQueue().getImageLoader())
            }
        } else {
            holder.image?.also {
                ViewVisibility.hide(it)
            }
        }
        // The position is stored on the button at every bind so shareItem can look up the entry
        // later; recycling rewrites it with the current position.
        holder.share?.tag = position
        holder.share?.setOnClickListener { v: View ->
            shareItem(v)
        }
    }

     /**
      * Shares the entry whose position is tagged on the clicked view, using its "message" as title
      * and label and "su" as both base and target URL. A missing or non-Int tag returns silently,
      * and any exception from the lookup or sharing is logged instead of reaching the click
      * handler.
      */
     private fun shareItem(v:View){
         try {
             val position: Int? = v.tag as? Int
             if (position == null) return

             val item = getItem(position)

             val message = item.optString("message")
             val su = item.optString("su")

             val gaPayload = ShareContent.Builder()
                 .setTitle(message)
                 .setSource("c")
                 .setBaseUrl(su)
                 .setUrl(su)
                 .setCategory("ArticleShare-NotificationCenter")

             ShareHelper.shareLink(
                 v.context,
                 gaPayload.setItem(pubLang)
                     .setLabel("Notification Center/List/$message")
                     .setImageUrl("notificationCenter/list")
             )
         } catch (e: Exception) {
             AppLogger.printException(e)
         }
     }


    /**
     * Ad entries get their layout from the ad controller for that position; everything else uses
     * the base adapter's type.
     */
    override fun resolveViewType(position: Int, data: JSONObject): Int {
        return if ("ad" == data.optString("type")) {
            adRequestHelper.getLayoutFor(position, data)
        } else super.resolveViewType(
            position,
            data
        )
    }

    override fun bindItem(holder: ItemHolder, position: Int, data: JSONObject) {
        val type = data.optString("type")
        if ("ad" == type) {
            // Ad rows are not filled here. The controller loads them and later calls
            // onRequestComplete, which triggers a rebind.
            loadAd(holder, holder.context2, data, position)
        } else {
            // The cast relies on createHolder having built an ArticleViewHolder for every non-ad
            // entry.
            bindArticle(holder as ArticleViewHolder, data, position)
        }
    }

    /**
     * Must be called once before the list is shown, since both assigned fields are lateinit.
     */
    fun init(adsRequestManager: AdsRequestManager, pubLang: PublicationId) {
        adRequestHelper = createAdRequestHelper(adsRequestManager)
        this.pubLang = pubLang
    }

    private fun createAdRequestHelper(adsRequestManager: AdsRequestManager): AdController {
        // Passing this registers the adapter as refresh listener, which links finished loads back
        // to onRequestComplete.
        val helper = AdController(adsRequestManager, R.layout.dfp_ad_empty_view_detail_middle, this)
        helper.configure(5, true)
        return helper
    }

    /**
     * Rebinds only the row whose ad request finished.
     */
    override fun onRequestComplete(position: Int) {
        notifyItemChanged(position)
    }

    override fun onAdReceived(event: Any?) {}
    override fun createHolder(
        context: Context,
        parent: ViewGroup,
        type: Int,
        position: Int
    ): ItemHolder {
        // The holder class is chosen from the entry at position, not from type alone. An ad whose
        // slot is disabled gets an empty holder, and a missing config or a primary slot is built
        // by the controller. Otherwise an AdViewHolder, or MrecPlusViewHolder when type equals the
        // placeholder layout, is created using the controller's slot type as its view type.
        val holder: ItemHolder
        val item = getItem(position)
        val isAd: Boolean = "ad" == item.optString("type")
        when {
            isAd -> {
                val data: AdConfig? = adRequestHelper.resolveSlot(item)
                if (!adRequestHelper.isAdEnabled(data)) {
                    holder = AdController.EmptyAdViewHolder(type, context, parent)
                } else if (data == null || data.isCtnPrimary) {
                    holder = adRequestHelper.createViewHolder2(context, parent, type, position, item)
                } else {
                    val adType = adRequestHelper.getSlotType()
                    holder = if (type == MrecPlusLayout.placeholderLayout) {
                        MrecPlusViewHolder(adType, context, parent)
                    } else {
                        AdViewHolder(adType, context, parent)
                    }
                }
            }

            else -> {
                holder = ArticleViewHolder(type, context, parent, pubLang.languageId)
            }
        }

        return holder
    }

    companion object NotificationHelper {

        /**
         * Returns CTA text based on deep link destination type, or null when the link can't be resolved.
         * Uses AdRequestHelper.resolveItem() to get ArticleModel
         */
        private fun getTapTextForType(context: Context, deepLinkUrl: String?): String? {
            // A null here reaches setTextOrHide and hides the read label. An exception instead
            // falls back to "Tap to read", as do kinds not listed below.
            return try {
                val itemModel = AdRequestHelper.resolveItem(context, deepLinkUrl)
                        ?: return null

                when (itemModel.kind) {
                    4 -> "Tap to watch"
                    8 -> "Tap to view"
                    121 -> "Tap to play"
                    111 -> "Tap to watch"
                    112 -> "Tap to view"
                    102 -> "Tap to view"
                    103 -> "Tap to modify"
                    104 -> "Tap for bookmarks"
                    105 -> "Tap to upgrade"
                    106 -> "Tap to manage"
                    else -> "Tap to read"
                }
            } catch (e: Exception) {
                AppLogger.printException(e)
                "Tap to read"
            }
        }

        /**
         * Returns a short, relative time label based on the given timestamp string.
         *
         * This function supports conversion of timestamp strings (Unix time in milliseconds)
         * into readable formats such as "2 mins", "4 hrs", or "1 day".
         *
         * @param timestamp A string representing the timestamp in Unix time (milliseconds).
         * @return A relative time string, e.g., "1 min", "5 hrs", "2 days", or an empty string if the input is invalid.
         */
        private fun formatTimeAgo(timestamp: String?): String {
            // Example: a value 90,000,000 ms before now gives 90,000 s, 1,500 min, 25 h and 1 day,
            // so "1 day", while 45 s gives "45 secs". Division truncates toward zero, so a
            // timestamp in the future yields zero or negative units and ends in "Just now".
            // Non-numeric input fails in toLong and returns "".
            if (timestamp == null) return ""

            return try {
                if (TextUtils.isEmpty(timestamp)) return ""

                val now = System.currentTimeMillis()
                val timeMillis = timestamp.toLong()

                val totalSeconds = (now - timeMillis) / 1000
                val minutes = totalSeconds / 60
                val hours = minutes / 60
                val days = hours / 24

                val relative = when {
                    days >= 1 -> "$days day" + if (days > 1) "s" else ""
                    hours >= 1 -> "$hours hr" + if (hours > 1) "s" else ""
                    minutes >= 1 -> "$minutes min" + if (minutes > 1) "s" else ""
                    totalSeconds <= 10 -> "Just now"
                    else -> "$totalSeconds secs"
                }

                if (relative.contains("-")) "" else relative

            } catch (e: Exception) {
                ""
            }
        }

        /**
         * A null view is tolerated. Null or empty text hides the view with GONE so it takes no
         * space.
         */
        private fun setTextOrHide(view: LanguageFontTextView?, text: String?) {
            if (!TextUtils.isEmpty(text)) {
                view?.text = text
                view?.visibility = View.VISIBLE
            } else {
                view?.visibility = View.GONE
            }
        }
    }
}
