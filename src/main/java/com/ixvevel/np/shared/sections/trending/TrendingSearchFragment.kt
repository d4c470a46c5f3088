/*
 * Shows a trending-search screen as one recycler list built from three adapters: a trending
 * gallery banner, trending titles and an MREC ad slot. onCreate resolves the publication, builds
 * an ad controller for the ad section taken from the arguments, and then wires the adapters.
 * Loading asks the master feed for the app config. On success, its callback fills the banner and
 * requests the ad; on error, it shows a network error. A progress bar stays visible while the
 * combined adapter is empty and hides on feed success or error. The ad controller is resumed and
 * paused with the fragment's visibility.
 */
package com.ixvevel.np.shared.sections.trending

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.core.fragment.RecyclerFragment
import com.ixvevel.np.data.model.config.AppConfig
import com.ixvevel.np.data.model.section.SectionItem
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.AdsManager
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.rootfeed.AdConfigListener
import com.ixvevel.np.shared.ads.fragment.BundleBuilder
import com.ixvevel.np.shared.ui.ads.AdController
import com.ixvevel.np.shared.trending.TrendingGalleryWidget
import com.ixvevel.np.shared.ui.ads.render.AdItemAdapter
import com.ixvevel.np.shared.utils.AnalyticsTracker
import com.ixvevel.np.shared.utils.AppUtils

class TrendingSearchFragment : RecyclerFragment<TrendingSearchFragment.ViewHolder>(), View.OnClickListener,
    AdConfigListener {

    /**
     * Null until initAdsAndTracking runs. setResumed dereferences it with !!, so onCreate must
     * have run first.
     */
    private var adLoader: AdController? = null

    private val bannerAdapter = TrendingGalleryWidget()
    private val trendingItemAdapter = TrendingTitleAdapter(R.layout.trending_list_item)
    private var publicationId: PublicationId? = null
    /**
     * Fixed section descriptor handed to the banner; its fields are filled in initAdsAndTracking.
     */
    private val section = SectionItem()
    /**
     * Assigned in setupAdapters, which must run before onRootFeedLoaded calls requestAd on it.
     */
    private lateinit var adAdapter: AdItemAdapter

    private fun setupAdapters() {
        val adapter = BaseDetailAdapter()
        // AdItemAdapter receives adLoader here, so initAdsAndTracking must run before this, as
        // onCreate does; otherwise it would get null.
        adAdapter = AdItemAdapter(R.layout.ctn_dfp_fan_ad, adLoader)
        adapter.addAdapter(bannerAdapter)
        adapter.addAdapter(trendingItemAdapter)
        adapter.addAdapter(adAdapter)
        recyclerAdapter = adapter
    }

    private fun initAdsAndTracking() {
        publicationId = PublicationId.fromContext(activity)

        section.apply {
            name = "Search"
            sectionNameEnglish = "Search"
            uid = "Home-01"
        }

        // The ad section comes from the fragment arguments, so the caller's bundle decides which
        // ads are loaded.
        val adSection = BundleBuilder.getAdSection(arguments)

        adLoader = AdsManager.getInstance(context)
            .createAdLayout(context, publicationId, adSection)

        adLoader?.setBlockName("articlelist")
    }

    override fun getScreenName(): String = "Trending"

    override fun onLoadData() {
        super.onLoadData()
        // Passes this fragment as the AdConfigListener, so the result arrives in onRootFeedLoaded
        // or onRootFeedError.
        MasterFeedManager.getMasterManager(requireActivity()).loadFeed(this)
    }

    override fun createViewHolder(view: View) = ViewHolder(view, R.id.recyclerView)

    override fun getLayoutId(): Int = R.layout.fragment_trending_search

    override fun bindViewHolder(fragmentViewHolder: ViewHolder?, savedInstanceState: Bundle?) {
        super.bindViewHolder(fragmentViewHolder, savedInstanceState)
        val itemCount = recyclerAdapter.itemCount
        // The progress bar shows only while no adapter has rows, for example on the first bind
        // before the feed has arrived.
        setProgressVisible(itemCount == 0)
    }

    /**
     * Holds the progress bar, lays the list out vertically, and makes taps on the parent layout
     * hide the keyboard.
     */
    inner class ViewHolder(fragmentView: View, @IdRes recyclerViewId: Int) :
        RecyclerHolder(fragmentView, recyclerViewId) {

        val progressBar: View = fragmentView.findViewById(R.id.progressBar)!!
        init {
            // Clicks on the parent layout hide the keyboard (AppUtils.hideKeyboard) rather than go to item
            // clicks.
            fragmentView.findViewById<View>(R.id.parent_relativeLayout)!!.setOnClickListener {view -> onParentClick(view)  }
        }

        /**
         * The On Click of parent view
         * @param view The View
         */
        private fun onParentClick(view: View) {
            AppUtils.hideKeyboard(view)
        }

        override fun createLayoutManager(context: Context) = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    override fun onRequestFailed(error: VolleyError) {
        super.onRequestFailed(error)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAdsAndTracking()
        setupAdapters()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackEvent(
            activity, "SearchScreen"
        )
    }

    override fun setResumed(isVisible: Boolean) {
        super.setResumed(isVisible)
        // Ads run only while the fragment is visible. The !! requires adLoader to have been
        // created in onCreate.
        if (isVisible) adLoader!!.resume() else adLoader!!.pause()
    }

    override fun onRootFeedLoaded(appConfig: AppConfig) {
        // Returns early when the fragment is detached, because requireActivity below would throw.
        if (activity == null) return

        setProgressVisible(false)

        // The banner gets the translated trending title and the trending URL from the config,
        // along with this fragment's publication, section and ad controller.
        bannerAdapter.setData(
            publicationId,
            appConfig.translation.trendingSearchTitle,
            appConfig.urls.getScTrendingUrl(),
            "",
            section,
            adLoader,
            false,
            true
        )

        // The MREC is requested for section "others", slot "mrec1", only once the config has
        // loaded.
        adAdapter.requestAd(requireActivity(), publicationId, "others", "mrec1")

    }

    override fun onRootFeedError(error: VolleyError) {
        setProgressVisible(false)
        showNetworkError()
    }

    override fun onItemClick(position: Int, viewHolder: RecyclerView.ViewHolder, view: View, recyclerView: RecyclerView) {

    }
    private fun setProgressVisible(visible: Boolean) {
        // Does nothing while viewHolder is null.
        viewHolder?.apply {
            progressBar.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
