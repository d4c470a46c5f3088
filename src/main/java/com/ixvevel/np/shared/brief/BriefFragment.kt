/*
 * Shows a strip of section chips above a swipeable pager of brief cards, and tracks which briefs
 * the user has seen. onCreate reads the section, screen path and ad controller from the arguments,
 * and later code dereferences all three. onLoadData then restores the seen-id sets and requests
 * the chip list; the default chip triggers the brief request, and renderBriefs installs the
 * adapter. As pages are selected, item ids collect in sessionBriefs, which is saved on pause and
 * destroy. BriefRequest passes those sets into the parsed feed, and the analyticsSent flag limits
 * list events to one per visibility or chip change.
 */
package com.ixvevel.np.shared.brief

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import app.request.JsonBodyModelRequest
import com.ixvevel.np.android.volley.NetworkResponse
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.core.fragment.BaseFragment
import com.ixvevel.np.data.model.section2.FeedItem
import com.ixvevel.np.data.model.section2.SectionFeed
import com.ixvevel.np.data.model.section2.SectionInfo
import com.ixvevel.np.data.model.section2.SectionList
import com.ixvevel.np.data.model.config.UrlConfig
import com.ixvevel.np.data.model.section.SectionItem
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.binding.SingleChipLayoutBinding
import com.ixvevel.np.shared.brief.customViewPager.BriefViewPager
import com.ixvevel.np.shared.brief.customViewPager.ScaleFadePageTransformer
import com.ixvevel.np.shared.adcontrol.AdsManager
import com.ixvevel.np.shared.adcontrol.AdsPrefManager
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.lifecycle.ActivityStateManager
import com.ixvevel.np.shared.ui.PrefsHelper
import com.ixvevel.np.shared.ads.fragment.BundleBuilder
import com.ixvevel.np.shared.ui.ads.AdController
import com.ixvevel.np.shared.utils.AnalyticsTracker
import com.ixvevel.np.shared.utils.AppUtils

open class BriefFragment : BaseFragment<BriefFragment.BriefViewHolder>() {
    /**
     * Created in readArguments; setResumed and renderBriefs dereference it with !!.
     */
    private var adManager: AdController? = null
    private var publicationId: PublicationId? = null
    /**
     * Last ViewPager scroll state, kept so handleScrollState can see which state came before the
     * current one.
     */
    private var pageScrollState = 0
    /**
     * Set once the list and navigation events have gone out. It is reset when the fragment is
     * hidden or a chip is checked, so the next showing or chip sends them again.
     */
    private var analyticsSent = false
    private var selectedChip: SectionInfo? = null
    private var userSelectedChip = false
    private var section: SectionItem? = null
    /**
     * Ids of briefs seen in this session, stored comma-joined under CURRENT_SESSION_BRIEFS and
     * handed to each parsed SectionFeed.
     */
    private val sessionBriefs = HashSet<String>()
    /**
     * Loaded from PREVIOUS_SESSION_BRIEFS; this class reads it but never writes it back.
     */
    private val previousSessionBriefs = HashSet<String>()
    /**
     * A chip's view id is its index in this list, so a chip that is skipped still leaves the other
     * ids aligned.
     */
    private val chipsArray = ArrayList<SectionInfo>()
    /**
     * Pager positions index this list, and the adapter receives this same list.
     */
    private val briefs = ArrayList<FeedItem>()
    /**
     * Prefix for every analytics path, for example "Home".
     */
    private var screenPath = ""

    /**
     * The view id is the chip's index in chipsArray, as set in renderChips.
     */
    private val chipCheckListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        val checkedId = button.getId()
        onChipChecked(button, checkedId, isChecked)
    }

    override fun getLayoutId(): Int = R.layout.brief_view

    protected override fun createViewHolder(view: View): BriefViewHolder {
        return BriefViewHolder(view)
    }

    /**
     * Broadcasts "dismiss_4" only while attached to a context, then returns the base class's
     * decision.
     */
    override fun shouldRetry(): Boolean {
        if (getContext() != null) {
            val intent = Intent("dismiss_4")
            requireContext().sendBroadcast(intent)
        }
        return super.shouldRetry()
    }

    protected override fun onLoadData() {
        super.onLoadData()
        // The session sets are loaded before any request, so BriefRequest can pass them to the
        // feed it parses.
        loadSessionLists()
        requestChips()
    }

    protected override fun onRequestFailed(error: VolleyError) {
        super.onRequestFailed(error)
        // The progress bar is hidden on failure, and the network error is shown.
        setProgressVisible(false)
        showNetworkError()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments(getArguments())
    }

    override fun onDestroy() {
        // Saving on both pause and destroy is harmless, because each save overwrites the same
        // preference key.
        saveSessionBriefs()
        super.onDestroy()
    }

    override fun onPause() {
        saveSessionBriefs()
        super.onPause()
    }

    protected override fun setResumed(isVisible: Boolean) {
        super.setResumed(isVisible)
        // On becoming visible, sends the list, navigation and card events and triggers the
        // interstitial check. On hiding, it only clears the flag so the next showing reports
        // again.
        if (isVisible) {
            sendBriefAnalytics(true, true)
        } else {
            analyticsSent = false
        }
        if (isVisible) adManager!!.resume() else adManager!!.pause()
    }

    /**
     * Records the id of the card now showing. The pager listener is detached while the adapter is
     * set, so this is how the first card gets counted; any exception, such as a null itemId, is
     * swallowed.
     */
    private fun markCurrentBriefViewed() {
        try {
            if (isResumed() && briefs.size > 0) {
                val holder = getViewHolder() as BriefViewHolder?

                val pos = holder!!.pager.getCurrentItem()

                sessionBriefs.add(briefs.get(pos).itemId!!)
            }
        } catch (e: Exception) {
            //ignore
        }
    }

    private fun onChipChecked(button: CompoundButton, chipIdObj: Int?, isChecked: Boolean) {
        // A checked chip becomes bold and the current one. An unchecked callback only restores the
        // normal typeface.
        if (isChecked) {
            button.setTypeface(null, Typeface.BOLD)

            val pos = chipIdObj!!
            selectedChip = chipsArray.get(pos)

            // Clearing the flag lets the new chip's list event through; no card event is sent
            // because the pager has not reloaded yet.
            analyticsSent = false
            userSelectedChip = true
            sendBriefAnalytics(false, false)
            loadChipBriefs(false)
        } else {
            button.setTypeface(null, Typeface.NORMAL)
        }
    }

    /**
     * Reads a comma-separated id list from preferences into a set.
     */
    private fun loadSessionBriefs(key: String): HashSet<String> {
        val prefs = PrefsHelper.getPreferences(getActivity())
        val value = prefs.getString(key, "")
        if (value == null) {
            return HashSet<String>()
        } else {
            // Example: a stored value "a1,b2,a1" yields the set {a1, b2}.
            val viewedBriefs = listOf(*value.split(",").toTypedArray())
            return HashSet<String>(viewedBriefs)
        }
    }

    /**
     * Persists the seen ids asynchronously with apply. An empty set writes nothing, so the
     * previously stored value stays.
     */
    private fun saveSessionBriefs() {
        try {
            val `val` = TextUtils.join(",", sessionBriefs)
            if (!TextUtils.isEmpty(`val`)) {
                PrefsHelper.getPreferences(getActivity()).edit().putString("CURRENT_SESSION_BRIEFS", `val`)
                    .apply()
            }
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }

    private fun sendCardAnalytics(position: Int?) {
        // Example: screenPath "Home", chip "Top" and headline "Rain" give
        // "Home/briefs/cardbrief/Top/Rain"; position must be a valid index into briefs.
        if (selectedChip != null && briefs.size > 0 && position != null) {
            val path = (screenPath + "/briefs/cardbrief/" + selectedChip!!.displayName + "/"
                    + briefs.get(position).headline)
            AnalyticsTracker.trackEventWithParams(getContext(), path, null)
        }
    }

    private fun sendBriefAnalytics(increase: Boolean, sendCard: Boolean) {
        // Runs only once per reset of analyticsSent, and only when isNotReady is false. Example:
        // chip "Top" on "Home" logs "Home/briefs/Top/list".
        if (!analyticsSent && !isNotReady()) {
            var basePath = screenPath + "/briefs"
            if (selectedChip != null) {
                basePath = basePath + "/" + selectedChip!!.displayName
            }

            val appContext: Context? = getActivity()
            AnalyticsTracker.trackEvent(appContext, "$basePath/list")

            AnalyticsTracker.trackNavigation(appContext, basePath, true, false)

            ActivityStateManager.getInstance(appContext).notifyAdResumed()

            if (sendCard) {
                val holder = getViewHolder() as BriefViewHolder?
                var pagerPosition: Int? = null
                if (holder != null) {
                    pagerPosition = holder.pager.getCurrentItem()
                }
                sendCardAnalytics(pagerPosition)
            }

            // Only the visibility path passes increase, so checking a chip never triggers the
            // interstitial check.
            if (increase) {
                InterstitialAdManager.triggerAdCheck(appContext, "Brief")
            }

            analyticsSent = true
        }
    }

    private fun setProgressVisible(show: Boolean) {
        val holder = getViewHolder() as BriefViewHolder?
        if (holder != null) {
            holder.progressBar.setVisibility(if (show) View.VISIBLE else View.GONE)
        }
    }

    private fun refreshNavIcon() {
        updateNavIcon()
    }

    /**
     * Stores the new state first and passes the old one along, so the drag-to-idle transition can
     * be detected.
     */
    private fun onPageScrollState(state: Int) {
        val prevState = pageScrollState
        pageScrollState = state
        handleScrollState(state, prevState)
    }

    private fun loadChipBriefs(fetchFresh: Boolean) {
        loadBriefs(fetchFresh)
    }

    private fun onPageSelected(position: Int) {
        sendCardAnalytics(position)
    }

    /**
     * Up arrow past the first card, refresh icon on the first one; onNavClick acts to match the
     * icon that is shown.
     */
    private fun updateNavIcon() {
        val holder = getViewHolder() as BriefViewHolder?

        if (holder != null) {
            holder.navIcon.setImageResource(
                if (holder.pager.getCurrentItem() > 0)
                    R.drawable.brief_up_arrow
                else
                    R.drawable.brief_refresh
            )
        }
    }

    // A drag that settles on the first or last card shows the matching message
    private fun handleScrollState(state: Int, prevState: Int) {
        // Only a drag that comes to rest shows a toast. With a single brief, position 0 satisfies
        // the first branch, so only the top message appears.
        if (prevState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE) {
            val holder = getViewHolder() as BriefViewHolder?
            val localizedStrings = MasterFeedManager.getFeedState(requireContext())
            if (holder!!.pager.getCurrentItem() == 0) {
                Toast.makeText(
                    getContext(),
                    localizedStrings.topPagerToastText,
                    Toast.LENGTH_LONG
                ).show()
            } else if (holder.pager.getCurrentItem() == briefs.size - 1) {
                Toast.makeText(
                    getContext(),
                    localizedStrings.lastPagerToastText,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun readArguments(bundle: Bundle?) {
        // Runs from onCreate, before onLoadData, so section, screenPath and adManager are set
        // before they are used.
        analyticsSent = false

        publicationId = PublicationId.fromContext(getActivity())

        section = AppUtils.createItemFromJson(if (bundle == null) null else bundle.getString("sectionObject"))

        val path = if (bundle == null) null else bundle.getString("screenPath")
        // A missing, empty or "Deeplink" path becomes "Home"; for example, "Deeplink" is tracked
        // under "Home/briefs".
        if (!TextUtils.isEmpty(path) && "Deeplink" != path) {
            screenPath = path.toString()
        } else {
            screenPath = "Home"
        }

        adManager = AdsManager.getInstance(getActivity())
            .createAdLayout(getActivity(), publicationId, BundleBuilder.getAdSection(bundle))
    }

    private fun requestChips() {
        // With no section URL, no chips and no briefs are requested; section must be non-null at
        // this point.
        if (TextUtils.isEmpty(section!!.sectionUrl)) {
            return
        }
        val chipRequest = JsonBodyModelRequest<SectionList>(
            SectionList::class.java, section!!.sectionUrl,
            NetworkResponse.ResponseListener<SectionList> { response, responseObject -> onChipsResponse(response, responseObject) }, this
        )
        // Retries are off, so a single failure goes straight to onRequestFailed.
        chipRequest.setMaxRetries(0)
        dispatchRequest(chipRequest)
    }

    private fun loadSessionLists() {
        sessionBriefs.clear()
        sessionBriefs.addAll(loadSessionBriefs("CURRENT_SESSION_BRIEFS"))
        sessionBriefs.remove("")

        previousSessionBriefs.clear()
        previousSessionBriefs.addAll(loadSessionBriefs("PREVIOUS_SESSION_BRIEFS"))
        previousSessionBriefs.remove("")
    }

    private fun onChipsResponse(response: NetworkResponse<*>?, briefChips: SectionList) {
        renderChips(briefChips)
    }

    private fun renderChips(briefChips: SectionList) {
        // Drops the response if the fragment is no longer in a state to show it.
        if (isNotReady()) {
            return
        }

        val chipSource = briefChips.sections

        chipsArray.clear()
        chipsArray.addAll(chipSource)

        val group = RadioGroup(getContext())
        group.setOrientation(LinearLayout.HORIZONTAL)

        val isEu = AppUtils.isInEuropeanUnion(getContext())
        // Chip text is white for theme selection 1 and black otherwise.
        val color = if (AppUtils.getThemeSelection(getActivity()) == 1) Color.WHITE else Color.BLACK

        var index = 0
        val size = chipsArray.size
        while (index < size) {
            val chipItem = chipsArray.get(index)
            // The chip with uid "Reco-01" is left out for users in the EU, but index still
            // advances so ids stay equal to list positions.
            if(!("Reco-01" == chipItem.uid && isEu)) {
                val binding: SingleChipLayoutBinding =SingleChipLayoutBinding.inflate(getLayoutInflater())
                binding.chip.setOnCheckedChangeListener(chipCheckListener)
                binding.chip.setText(chipItem.name)
                binding.chip.setId(index)

                // Each default chip becomes the selected chip and starts a brief load, so if
                // several qualify the last one wins.
                if (chipItem.isDefaultFor(isEu)) {
                    binding.chip.setChecked(true)
                    selectedChip = chipItem
                    binding.chip.setTypeface(null, Typeface.BOLD)
                    loadBriefs(false)
                } else {
                    binding.chip.setChecked(false)
                    binding.chip.setTypeface(null, Typeface.NORMAL)
                }
                binding.chip.setTextColor(color)
                val lp = RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                lp.setMargins(10, 15, 10, 15)
                binding.chip.setLayoutParams(lp)
                group.addView(binding.chip)
            }
            index++
        }
        // Replaces any earlier chip group, so a second response does not stack two strips.
        val viewHolder = getViewHolder() as BriefViewHolder
        viewHolder.chipsScroll.removeAllViews()
        viewHolder.chipsScroll.addView(group)
    }

    private fun loadBriefs(fetchFresh: Boolean) {
        // Needs a selected chip; a chip without a default URL loads nothing and leaves the current
        // cards in place.
        if (TextUtils.isEmpty(selectedChip!!.defaultUrl)) {
            return
        }
        setProgressVisible(true)
        val urlConfig = MasterFeedManager.getPlayerConfig(requireContext())
        val briefRequest = BriefRequest(
            urlConfig, this, SectionFeed::class.java,
            selectedChip!!.defaultUrl,
            NetworkResponse.ResponseListener<SectionFeed> { response, responseObject -> onBriefsResponse(response, responseObject) }
        )
        briefRequest.setMaxRetries(0)
        // The refresh icon passes fetchFresh, which switches the request to mode 1.
        if (fetchFresh) {
            briefRequest.setRequestMode(1)
        }
        dispatchRequest(briefRequest)
    }

    private fun onBriefsResponse(response: NetworkResponse<*>?, responseObject: SectionFeed) {
        renderBriefs(responseObject)
    }

    private fun renderBriefs(responseObject: SectionFeed) {
        // Ignores a late response; otherwise it hides progress and replaces briefs with the new
        // items.
        if (isNotReady()) {
            return
        }
        setProgressVisible(false)
        briefs.clear()
        briefs.addAll(responseObject.items)
        val masterFeedManager = MasterFeedManager.getMasterFeed(requireContext())
        val adapter = BriefPagerAdapter(
            briefs, requestManager,
            requireContext(),
            publicationId!!, masterFeedManager, adManager!!, section!!.adCategoryField
        )

        val vh = getViewHolder() as BriefViewHolder
        vh.pager.setOffscreenPageLimit(masterFeedManager.pubSpecific.briefOffScreenPageLimit)
        // The listener is removed while the adapter and starting item are set, so the jump to
        // adPosition does not count as a user page change. The card event and seen id for that
        // position are instead recorded below.
        vh.pager.setOnPageChangeListener(null)
        vh.pager.setAdapter(adapter)
        vh.pager.setCurrentItem(responseObject.adPosition)
        vh.pager.setOnPageChangeListener(pageChangeListener)

        if (isVisible2()) {
            sendCardAnalytics(responseObject.adPosition)
        }

        updateNavIcon()
        markCurrentBriefViewed()
    }

    /**
     * Looks up the four views once and fails at once if the layout lacks any of them.
     */
    inner class BriefViewHolder(view: View) : BaseFragment.ViewHolder(view) {
        val pager: BriefViewPager
        val chipsScroll: HorizontalScrollView
        val progressBar: ProgressBar
        val navIcon: ImageView

        init {
            pager = view.findViewById<BriefViewPager>(R.id.briefPager)!!
            chipsScroll = view.findViewById<HorizontalScrollView>(R.id.chipsScroll)!!
            progressBar = view.findViewById<ProgressBar>(R.id.briefProgress)!!
            navIcon = view.findViewById<ImageView>(R.id.circleImage)!!
            pager.setPageTransformer(true, ScaleFadePageTransformer())
            navIcon.setOnClickListener(View.OnClickListener { clicked -> onNavClick(clicked) })
        }

        private fun onNavClick(view: View?) {
            // Away from the first card the icon scrolls back to the top; on the first card it
            // reloads the chip's briefs in fresh mode.
            if (pager.getCurrentItem() != 0) {
                pager.setCurrentItem(0, true)
                refreshNavIcon()
            } else {
                loadChipBriefs(true)
            }
        }
    }

    /**
     * Installed after each adapter change. It refreshes the nav icon, records non-ad cards as seen
     * and sends the card event.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            onPageScrollState(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            refreshNavIcon()

            if ("ad".equals(briefs.get(position).typeCode) == false) {
                sessionBriefs.add(briefs.get(position).itemId!!)
            }

            this@BriefFragment.onPageSelected(position)
        }
    }

    /**
     * Feed request whose model is configured before parsing, with the URL config, whether native
     * ads are allowed (the inverse of isNativeDisabled), and the fragment's current and previous
     * seen-id sets.
     */
    class BriefRequest(
        private val urlConfig: UrlConfig, private val briefFragment: BriefFragment,
        modelClass: Class<SectionFeed>, url: String?, listener: NetworkResponse.ResponseListener<SectionFeed>
    ) : JsonBodyModelRequest<SectionFeed>(modelClass, url, listener, briefFragment) {

        override fun newModelInstance(): SectionFeed {
            val briefNews = super.newModelInstance()
            briefNews.configure(
                urlConfig,
                !AdsPrefManager.getInstance(briefFragment.requireContext()).isNativeDisabled,
                briefFragment.sessionBriefs,
                briefFragment.previousSessionBriefs
            )
            return briefNews
        }
    }
}
