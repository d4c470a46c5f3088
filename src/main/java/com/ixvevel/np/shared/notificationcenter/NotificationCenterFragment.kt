/*
 * Shows a list of recent push notifications from PushNotificationStore, with ad placeholders mixed
 * in, and opens tapped entries either through deeplink navigation or in a detail pager. onLoadData
 * loads the master feed. onRootFeedLoaded then stores the URL config and ad slots and registers
 * this fragment on the store. The store calls back onLoaded or onChanged, and both feed
 * handleResults. From there, parseNotifications filters the items and showNotifications inserts ad
 * slots, rebuilds detailItems and fills the adapter. markAllAsRead then writes the read flags back
 * to the store. Clicks rebuild the same "landingUrl:index" keys as detailItems, so the adapter
 * list and that map must come from the same list.
 */
package com.ixvevel.np.shared.notificationcenter

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.core.fragment.RecyclerFragment
import com.ixvevel.np.core.storage.JsonStore
import com.ixvevel.np.core.util.ViewVisibility
import com.ixvevel.np.data.model.ads.AdItem
import com.ixvevel.np.data.model.config.AppConfig
import com.ixvevel.np.data.model.config.LocationInfo
import com.ixvevel.np.data.model.config.UrlConfig
import com.ixvevel.np.data.model.news.NewsItem2
import com.ixvevel.np.data.model.section.SectionItem
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.AdRequestHelper
import com.ixvevel.np.shared.adcontrol.AdsManager
import com.ixvevel.np.shared.adcontrol.FullSizeFrequencyCap
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.adcontrol.PushNotificationStore
import com.ixvevel.np.shared.appwidget.WidgetDrawables
import com.ixvevel.np.shared.ads.fragment.BundleBuilder
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory
import com.ixvevel.np.shared.sections.core.DetailSection
import com.ixvevel.np.shared.web.FragmentHelper
import com.ixvevel.np.shared.rootfeed.AdConfigListener
import com.ixvevel.np.shared.lifecycle.ActivityStateManager
import com.ixvevel.np.shared.notification.NotificationHelper
import com.ixvevel.np.shared.ui.activity.FloatingArgs
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity
import com.ixvevel.np.shared.ui.ads.AdController
import com.ixvevel.np.shared.ui.widget.BottomBackFillAdView
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import com.ixvevel.np.shared.utils.AnalyticsTracker
import com.ixvevel.np.shared.utils.AppUtils
import com.ixvevel.np.shared.utils.DeeplinkUrls
import com.ixvevel.np.shared.utils.NavigationHelper
import com.ixvevel.np.shared.utils.SectionItemFactory
import com.ixvevel.np.shared.utils.TextStyles
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.LinkedList

/**
 * List fragment that reacts to both master-feed callbacks (AdConfigListener) and store callbacks
 * (JsonStore.Listener); the store listener is added in onRootFeedLoaded and removed in resetState.
 */
class NotificationCenterFragment : RecyclerFragment<NotificationCenterFragment.ListViewHolder>(), AdConfigListener, JsonStore.Listener {
    /**
     * Resolved lazily from the activity on first use, so it must not be read before the fragment
     * is attached.
     */
    private val publicationId: PublicationId by lazy {
        PublicationId.fromContext(activity)
    }

    private var urlConfig: UrlConfig? = null
    private var adController: AdController? = null
    private var feedName: String? = null

    /**
     * Ad positions from the master feed; filled once in onRootFeedLoaded and read by
     * insertAdSlots.
     */
    private val adSlots: MutableList<LocationInfo> = mutableListOf()
    /**
     * Detail models keyed "landingUrl:index", where index is the position in the list given to the
     * adapter; insertion order sets the page index used by openDetail.
     */
    private val detailItems: LinkedHashMap<String, NewsItem2> = LinkedHashMap()
    private val analyticsId = "NotificationCenter-01"
    private val title = "Notification Center"
    private var sectionId = title

    /**
     * Every notification accepted by parseNotifications. It drives the clear menu item, the clear
     * dialog and markAllAsRead. It is emptied only when handleResults runs from onChanged.
     */
    private val notificationItems: MutableList<JSONObject> = mutableListOf()


    private val adapter: NotificationListAdapter = NotificationListAdapter()

    override fun hasBackButton(): Boolean =
        true

    override fun getNavigationIcon(): Int =
        WidgetDrawables.getBackArrowIcon(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAds()
    }

    /**
     * The ad controller must exist before onRootFeedLoaded, which passes it to adapter.init with a
     * non-null assertion.
     */
    private fun initAds() {
        adController = AdsManager.getInstance(activity)
            .createAdLayout(activity, publicationId, BundleBuilder.getAdSection(arguments))
        setRecyclerAdapter(adapter)
    }

    override fun resetState() {
        // Undoes the addListener call made in onRootFeedLoaded, so store changes stop reaching
        // this fragment.
        PushNotificationStore.getInstance(activity).removeListener(this)
        super.resetState()
    }

    override fun onChanged(
        manager: JsonStore,
        response: JSONArray?
    ) {
        // Store changes pass isCached = true, which clears notificationItems before the new array
        // is parsed.
        handleResults(response, true)
    }

    @Suppress("DEPRECATION")
    override fun onCreateMenuItems(menu: Menu?, menuInflater: MenuInflater?) {
        super.onCreateMenuItems(menu, menuInflater)
        menuInflater?.inflate(R.menu.menu_notification_center, menu)
        val clearItem = menu?.findItem(R.id.action_clear_stack)
        clearItem?.setIcon(WidgetDrawables.getClearNotificationIcon(activity))
        // Hidden while there are no notifications; handleResults calls invalidateOptionsMenu,
        // which re-runs this after each load.
        clearItem?.isVisible = notificationItems.isNotEmpty()

        menu?.findItem(R.id.action_manage_notification)?.setIcon(
            WidgetDrawables.getPushSettingsIcon(activity))
    }

    override fun onLoadData() {
        super.onLoadData()
        // Load master feed
        MasterFeedManager.getMasterManager(requireActivity()).loadFeed(this)
    }

    /**
     * Rebuilds detailItems from scratch. An entry gets a model only if it has a non-empty "dl"
     * that resolves to an enabled item whose kind is not in the lists below, so the map can hold
     * fewer entries than the list. Ad placeholders have no "dl" and are skipped. Example: for [n0,
     * ad, n1], the keys are "u0:0" and "u1:2".
     */
    private fun buildDetailItems(jsonArray: List<JSONObject>) {
        detailItems.clear()
        jsonArray.indices.forEach { i ->
            try {
                val item = jsonArray[i]
                val deeplink = item.optString("dl")
                if (deeplink.isNotEmpty()) {
                    val articleModel = AdRequestHelper.resolveItem(activity, deeplink)
                    if (articleModel != null) {
                        // return@forEach skips to the next index, so these entries never get a
                        // detail model and onItemClick must route them another way.
                        if (!articleModel.enabled) return@forEach
                        when (articleModel.kind) {
                            0,
                            4,
                            24,
                            118,
                            111,
                            112,
                            114,
                            115,
                            121,
                            122
                            -> return@forEach

                            // 100 Series Categories
                            102,
                            103,
                            104,
                            105,
                            106
                            -> return@forEach
                        }
                        // Adding the list index keeps two notifications with the same landing URL
                        // apart and matches the adapter position used in onItemClick.
                        val key = articleModel.landingUrl + ":" + i
                        val message = item.optString("message")
                        val detailModel = SectionItemFactory.createFeedItem(
                            articleModel.kind,
                            urlConfig,
                            message,
                            articleModel
                        )
                        detailItems[key] = detailModel
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                AppLogger.printException(e)
            }
        }
    }

    /**
     * Any call with a non-empty response parses and cancels. The empty-list replace happens only
     * when isCached is true; a direct load with an empty response just shows the empty view.
     */
    private fun handleResults(response: JSONArray?, isCached: Boolean) {
        if (isCached) {
            notificationItems.clear()
        }
        if (response != null && response.length() > 0) {
            parseNotifications(response)
            cancelNotifications(response)
        } else {
            // notificationItems was cleared above, so this replaces the adapter contents with an
            // empty list.
            if (isCached) {
                buildDetailItems(notificationItems)
                adapter.replaceAll(notificationItems)
            }
            updateEmptyView(true)
        }
        // Rebuilds the options menu so the clear item's visibility follows notificationItems.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Adds each accepted item to both a per-call list and the shared notificationItems. Only the
     * per-call list is shown, so notificationItems can hold more than the adapter after repeated
     * onLoaded calls.
     */
    private fun parseNotifications(array: JSONArray) {
        val visibleItems = ArrayList<JSONObject>()
        val savedIds = AppUtils.getSelectedLangs(activity, LinkedHashSet<String>())
        for (i in 0 until array.length()) {
            try {
                val item = array.optJSONObject(i)
                if (NotificationHelper.isUnreadForPublication(item, savedIds)) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // getString throws JSONException when "uuid" is missing; the catch below skips
                    // that item.
                    val uuid = item.getString("uuid")
                    // Keep only notifications from the last 24 hours
                    if (currentTimeMillis - uuid.toLong() <= 86400000L) {
                        visibleItems.add(item)
                        notificationItems.add(item)
                    }
                }
            } catch (e: JSONException) {
                AppLogger.printException(e)
            }
        }
        showNotifications(visibleItems)
    }

    /**
     * Without a view holder the adapter is left untouched, but read flags are still written.
     */
    private fun showNotifications(list: List<JSONObject>) {
        if (viewHolder != null) {
            val items = insertAdSlots(list)
            buildDetailItems(items)
            adapter.replaceAll(items)
            updateEmptyView(items.isEmpty())
        }
        markAllAsRead()
    }

    /**
     * Returns the input list unchanged when there are no slots; otherwise it returns a copy. Slots
     * are inserted in adSlots order, so each insert shifts the later items. Example: with 3 items,
     * a slot at position 2 gives 4 items, and a slot at position 5 is skipped because 4 <= 5.
     */
    private fun insertAdSlots(list: List<JSONObject>): List<JSONObject> {
        if (adSlots.size <= 0) {
            return list
        }
        val items = ArrayList(list)
        for (adSlot in adSlots) {
            if (items.size <= adSlot.position) {
                continue
            }
            try {
                val adItem = JSONObject()
                adItem.put("type", "ad")
                adItem.put("slot", adSlot.locationCode)
                // The placeholder has no "dl", so buildDetailItems and onItemClick ignore it.
                adItem.put("pos", 0)
                items.add(adSlot.position, adItem)
            } catch (e: JSONException) {
                AppLogger.printException(e)
            }
        }
        return items
    }

    /**
     * Sets isRead to true in place on the shared JSONObjects and saves only the ones that changed.
     * Items already marked true are not saved again.
     */
    private fun markAllAsRead() {
        if (notificationItems.size <= 0) return
        val readItems = ArrayList<JSONObject>()
        val itemsWithoutUrl = ArrayList<JSONObject>()
        for (i in notificationItems.indices) {
            try {
                val item = notificationItems[i]
                if (item.has("isRead")) {
                    if (!item.getBoolean("isRead")) {
                        item.remove("isRead")
                        item.put("isRead", true)
                        readItems.add(item)
                    }
                } else {
                    item.put("isRead", true)
                    readItems.add(item)
                }
                if (TextUtils.isEmpty(item.optString("url")) && !TextUtils.isEmpty(item.optString("dl"))
                    && !item.optBoolean("urlNotAvailable", false)
                ) {
                    itemsWithoutUrl.add(item)
                }
            } catch (e: JSONException) {
                AppLogger.printException(e)
            }
        }
        PushNotificationStore.getInstance(activity).saveAll(readItems)
    }

    /**
     * Cancels the system notification for each item with a non-negative display id, then always
     * cancels id 1004. Any failure is logged and ends the loop.
     */
    private fun cancelNotifications(pushArray: JSONArray) {
        try {
            if (isNotReady) return
            val manager = requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            for (i in 0 until pushArray.length()) {
                val item = pushArray.optJSONObject(i)
                // The check goes through the helper, while the id that is cancelled is read
                // directly from "displayPushId".
                if (NotificationHelper.getDisplayPushId(item) >= 0) {
                    manager.cancel(item.optInt("displayPushId"))
                }
            }
            manager.cancel(1004)
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }

    /**
     * Shows or hides the empty text; the progress bar is hidden in both cases once a result is
     * known.
     */
    private fun updateEmptyView(visible: Boolean) {
        if (isNotReady) return
        if (visible) {
            // The message comes from the feed state's translation, not from a fixed string.
            viewHolder?.emptyTextView?.text = MasterFeedManager.getFeedState(requireContext()).noDataError
            viewHolder?.emptyTextView?.let {
                ViewVisibility.show(it)
            }
        } else {
            viewHolder?.emptyTextView?.let {
                ViewVisibility.hide(it)
            }
        }
        ViewVisibility.hide(viewHolder?.progressBar)
    }

    override fun getScreenName(): String {
        return title
    }

    override fun getLayoutId(): Int {
        return R.layout.push_notification_listing
    }

    override fun createViewHolder(root: View): ListViewHolder? {
        return ListViewHolder(root, R.id.recyclerView)
    }

    /**
     * Derives the empty view from the adapter count, so a recreated view reflects data loaded
     * earlier.
     */
    override fun bindViewHolder(holder: ListViewHolder, savedInstanceState: Bundle?) {
        super.bindViewHolder(holder, savedInstanceState)
        updateScreenTitle()
        adController?.resume()
        updateEmptyView(adapter.itemCount <= 0)
    }

    override fun onItemClick(
        position: Int,
        holder: RecyclerView.ViewHolder?,
        v: View?,
        rv: RecyclerView?
    ) {
        // Routing order: items without a deeplink are ignored, then listed kinds open via
        // deeplink. Kind 3 is routed by its redirection value. Everything else needs a detail
        // model. Any exception is logged.
        try {
            if (position > adapter.itemCount) {
                return
            }
            val notificationItem = adapter.getItem(position)

            val deeplink = notificationItem.optString("dl")
            if (deeplink.isEmpty()) return // Early return if no deeplink

            // The parent tag is added before resolving, so every navigation path below receives
            // the tagged deeplink.
            val modifiedDl = DeeplinkUrls.appendDeeplinkParent(deeplink, "notificationcenter")

            // 1. Resolve Item
            val nItem = AdRequestHelper.resolveItem(activity, modifiedDl) ?: return

            // 2. Handle specific Types using when
            when (nItem.kind) {
                // This kind passes the notification message as the title and this screen as the
                // section name.
                4 -> {
                    val bundle = Bundle()
                    bundle.putString("title", notificationItem.optString("message"))
                    bundle.putString("sectionname", title)
                    NavigationHelper.openDeeplinkActivity(activity, bundle, modifiedDl)
                    return
                }

                24,
                115,
                118,
                111,
                112,
                121,
                122
                -> {
                    NavigationHelper.openDeeplinkWithTitle(activity, modifiedDl, title)
                    return
                }

                // 100 Series Categories
                102,
                103,
                104,
                105,
                106
                -> {
                    NavigationHelper.openDeeplinkWithTitle(activity, modifiedDl, title)
                    return
                }
            }

            // Kind 3 with redirection 1 opens in-app and with 2 opens the landing URL externally.
            // Other redirection values fall through to the detail lookup.
            if (nItem.kind == 3) {
                when (nItem.redirection) {
                    1 -> {
                        NavigationHelper.openDeeplinkWithTitle(activity, modifiedDl, title)
                        return
                    }

                    2 -> {
                        NavigationHelper.openExternalUrl(activity, nItem.landingUrl)
                        return
                    }
                }
            }

            // Rebuilt with the adapter position, matching the index buildDetailItems used for the
            // same list.
            val articleKey = nItem.landingUrl + ":" + position
            if (detailItems[articleKey] == null) {
                AppLogger.error("PushNotificationList", "No detail found for this item")
                // Without a detail model, only items carrying a non-empty "plid" are still opened
                // via deeplink.
                if (notificationItem.optString("plid").isNotEmpty()) {
                    NavigationHelper.openDeeplinkWithTitle(activity, modifiedDl, title)
                }
                return
            }

            openDetail(articleKey, position)
        } catch (e: java.lang.Exception) {
            AppLogger.printException(e)
        }
    }

    /**
     * Builds a single-section pager from every detail model in insertion order, adds detail ads
     * and launches the detail screen, which starts at the tapped article's page.
     */
    @Throws(Exception::class)
    private fun openDetail(articleKey: String, position: Int) {
        // The start page is the key's index among detailItems keys. Example: for keys ["u0:0",
        // "u1:2"], tapping position 2 gives page 1.
        val bundle = BundleBuilder.pageBundle(ArrayList(detailItems.keys).indexOf(articleKey), "", "")
        val args = arguments
        bundle.putString("screenPath", args?.getString("screenPath"))
        val editionBundle = BundleBuilder.putEdition(bundle, publicationId)
        editionBundle.putBoolean("is_from_notification", true)
        val adSection = AdItem()
        adSection.addPart("Home")
        val sections = ArrayList<List<NewsItem2>>()
        val listItems = ArrayList<NewsItem2>()
        listItems.addAll(detailItems.values)
        // Ads are inserted into this copy only, after the tapped list position, so detailItems
        // keeps only articles.
        insertDetailAds(activity, listItems, position)
        sections.add(listItems)
        var sectionItem: SectionItem? = null
        try {
            // If reflection fails, sectionItem stays null and DetailSection(null) is used instead.
            sectionItem = SectionItem::class.java.newInstance()
            sectionItem.setName(sectionId)
            sectionItem.setSectionNameEnglish(title)
            sectionItem.setUid("Home-01")
        } catch (e: Fragment.InstantiationException) {
            AppLogger.printException(e)
        } catch (e: IllegalAccessException) {
            AppLogger.printException(e)
        }
        val detailSection = sectionItem?.let { DetailSection(it) } ?: DetailSection(null)
        @Suppress("UNCHECKED_CAST") detailSection.setItemLists(sections as List<List<com.ixvevel.np.data.model.item.NewsItem2>>)
        val detailSectionList = LinkedList<DetailSection>()
        detailSectionList.add(detailSection)
        // The ad section carries the single part "Home" built above.
        val launchBundle = BundleBuilder.putAdSection(editionBundle, adSection)
        launchBundle.putString("section_name_for_ads_webviews", "notificationcenter")
        launchBundle.putBoolean("loadAdAfterDetail", true)
        FragmentContentActivity.start(
            activity,
            launchBundle,
            "news_detail_content",
            FloatingArgs.store(detailSectionList)
        )
    }

    // Places the detail ad after every configured interval, up to the allowed count
    private fun insertDetailAds(context: Context?, listItems: MutableList<NewsItem2>, position: Int) {
        // Each step moves screenCount places, plus one after any insert, to step over the ad just
        // added. Example: position 2, screenCount 3, remainingCount 2 and 10 items: the first ad
        // goes at 5 (size becomes 11), the second at 9. A step past the end inserts nothing.
        var adPosition = position
        try {
            // The config comes from the activity, while the remaining count comes from the context
            // argument.
            val adItem = FullSizeFrequencyCap.getInstance(activity).articleConfig
            if (adItem == null || !adItem.enabled) {
                return
            }
            val maxAds = FullSizeFrequencyCap.getInstance(context).remainingCount
            var offset = 0
            repeat(maxAds) {
                adPosition += adItem.screenCount + offset
                if (adPosition < listItems.size) {
                    listItems.add(adPosition, adItem)
                    offset = 1
                }
            }
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }

    /**
     * Clears the store only; notificationItems and the adapter are not changed here.
     */
    private fun clearReadState() {
        PushNotificationStore.getInstance(activity).clear()
    }

    /**
     * Both menu branches fall through to the superclass handler, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_manage_notification -> {
                val bundle = BundleBuilder.putEdition(null, publicationId)

                val factory = ScreenFragmentFactory.fromContext<ScreenFragmentFactory>(activity)

                val fragment = factory.create("manage_notification", bundle)

                FragmentHelper.showFragment(FragmentHelper.fragmentManagerOf(requireActivity()), fragment)
            }

            R.id.action_clear_stack -> {
                // With nothing to clear, a toast shows the empty-list text from the feed.
                if (notificationItems.isNotEmpty()) {
                    showClearStackDialog()
                } else {
                    AppUtils.showShortToast(
                        publicationId.languageId,
                        activity,
                        feedName
                    )
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateScreenTitle() {
        AppUtils.showFragmentMessage(this, sectionId, publicationId.languageId)
    }

    /**
     * Nothing is shown once the fragment is not ready. The styled texts are indexed in the order
     * they are passed: title, confirm, cancel.
     */
    private fun showClearStackDialog() {
        if (isNotReady) return

        val translations = MasterFeedManager.getFeedState(requireActivity())

        // 1. Prepare title and button texts
        val texts = TextStyles.styleTexts(
            activity,
            publicationId.languageId,
            translations.ssoOtpHint,
            translations.dialogOk,
            translations.dialogCancel
        )

        // 2. Build the Dialog
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(texts[0])

        builder.setPositiveButton(texts[1]) { dialog, which ->
            clearReadState()
            dialog.cancel()
        }

        builder.setNegativeButton(texts[2]) { dialog: DialogInterface, which: Int ->
            dialog.cancel()
        }

        builder.show()
    }

    /**
     * Ads pause when hidden and resume when visible. The bottom ad, analytics event, resume notice
     * and interstitial check run only when visible and attached.
     */
    override fun setResumed(isVisible: Boolean) {
        super.setResumed(isVisible)
        if (isVisible) adController?.resume() else adController?.pause()
        if (isVisible && activity != null) {
            loadBottomAd()
            AnalyticsTracker.trackEvent(activity, "Notification Center/List")
            ActivityStateManager
                .getInstance(activity)
                .notifyAdResumed()
            InterstitialAdManager.triggerAdCheck(activity, analyticsId)
        }
    }

    override fun onStop() {
        adController?.pause()
        super.onStop()
    }

    /**
     * Setting the controller to null turns the later safe calls into no-ops.
     */
    override fun onDestroy() {
        adController?.destroy()
        adController = null
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onLoaded(
        manager: JsonStore,
        response: JSONArray?
    ) {
        // Direct loads pass isCached = false, so earlier notificationItems are kept and new ones
        // are appended.
        handleResults(response, false)
    }

    /**
     * On a feed error the empty view appears only if nothing has been loaded.
     */
    override fun onRootFeedError(error: VolleyError) {
        updateEmptyView(adapter.itemCount <= 0)
    }

    @Suppress("DEPRECATION")
    override fun onRootFeedLoaded(masterFeed: AppConfig) {
        // Applied only once. The urlConfig null check ignores later loads, so slots, titles and
        // the listener are set up a single time.
        if (!isNotReady) {
            if (this.urlConfig == null) {
                this.urlConfig = masterFeed.urls
                adSlots.clear()
                adSlots.addAll(masterFeed.pubSpecific.inAppPushAds)
                sectionId = masterFeed.translation.notificationCenter ?: title
                feedName = masterFeed.translation.notifListEmpty
                // Needs the controller made in onCreate. The store listener is added last, so
                // handleResults already sees urlConfig, the slots and the initialized adapter.
                adapter.init(adController!!, publicationId)
                updateScreenTitle()
                PushNotificationStore.getInstance(activity).addListener(this)
            }
        }
    }

    /**
     * Any setup failure is logged, so the list still works without the bottom ad.
     */
    private fun loadBottomAd() {
        try {
            val adView = viewHolder?.adView
            adView?.setup(adController, analyticsId, title, 5)
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }

    /**
     * Looks up optional views by id, so a layout without one leaves that field null and callers
     * use safe calls.
     */
    inner class ListViewHolder(root: View, listResId: Int) : RecyclerFragment.RecyclerHolder(root, listResId) {
        val progressBar: ProgressBar? = root.findViewById(R.id.progressBar)
        val emptyTextView: LanguageFontTextView? =
            root.findViewById(R.id.tv_no_data_found)
        val adView: BottomBackFillAdView?

        init {
            adView = root.findViewById(R.id.bottomAdView)
            if (emptyTextView != null) {
                emptyTextView.setLanguage(publicationId.languageId)
            }
            // The empty text starts hidden until updateEmptyView decides otherwise.
            ViewVisibility.hide(emptyTextView)
        }

        /**
         * Vertical, non-reversed list.
         */
        override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
            return LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    companion object
}
