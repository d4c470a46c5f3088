/*
 * Shows a search topic as a vertical list with a title row, a headline row that pairs the first
 * story's text with the topic image, and then the remaining stories. onCreate builds one composite
 * adapter from TopicTitleItem, StoryImageTextItem and a NewsDetailStoryAdapter, and decodes the
 * topic from a JSON string argument. onLoadData asks MasterFeedManager for the root feed only
 * while urlConfig is unset. onRootFeedLoaded then stores the feed's URLs once, loads the topic's
 * stories, and splits them between the headline row and the story section.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.data.model.article3.BaseItem
import com.ixvevel.np.data.model.article3.SectionTextItem
import com.ixvevel.np.data.model.config.AppConfig
import com.ixvevel.np.data.model.config.UrlConfig
import com.ixvevel.np.data.model.dottedline.Topic
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter
import com.ixvevel.np.recycler.adapters.spacing.SpacingItemDecoration
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.ads.fragment.BaseAdFragment
import com.ixvevel.np.shared.appwidget.WidgetDrawables
import com.ixvevel.np.shared.rootfeed.AdConfigListener
import com.ixvevel.np.shared.ui.ads.base.AdViewCallback
import com.ixvevel.np.shared.utils.ShareHelper
import app.article.parser.ImageUrlBuilder

class SearchTopicDetailFragment : BaseAdFragment<SearchTopicDetailFragment.DetailViewHolder>(), AdConfigListener,
    DetailCallbacks {

    companion object {

        /**
         * Argument key under which the topic arrives as a JSON string; loadTopicDetail reads it
         * with Gson.
         */
        private const val ARG_TOPIC_DETAIL = "topic_detail"
    }

    /**
     * Composite adapter whose child adapters are added in display order, which is title, then
     * headline, then stories.
     */
    private var adapter: BaseDetailAdapter? = null
    private var sectionAdapter: NewsDetailStoryAdapter<BaseItem>? = null

    /**
     * Shows the first story's HTML next to the topic image; that story is then removed from the
     * section list.
     */
    private var headlineItem: StoryImageTextItem? = null
    private var topicTitleItem: TopicTitleItem? = null

    /**
     * Decoded in onCreate; Gson returns null for a null JSON string, so this stays null when the
     * argument is missing.
     */
    private var topicDetail: Topic? = null
    /**
     * Serves as a loaded-once flag: while it is non-null, no further feed request is made and
     * later feed callbacks return early.
     */
    private var urlConfig: UrlConfig? = null

    private fun setupStorySection() {
        sectionAdapter = NewsDetailStoryAdapter(
            childFragmentManager, R.layout.news_detail_story_layout,
            publicationId, this
        )
        sectionAdapter?.columnCount = 10003
        adapter?.addAdapter(sectionAdapter)
    }

    /**
     * The add order fixes the row order, and setupStorySection must run after adapter is created,
     * because the ?. call on a null adapter would skip the story section without any error.
     */
    private fun setupAdapters() {
        adapter = BaseDetailAdapter()
        topicTitleItem = TopicTitleItem()
        adapter?.addAdapter(topicTitleItem)
        headlineItem = StoryImageTextItem(publicationId)
        adapter?.addAdapter(headlineItem)
        setupStorySection()
        recyclerAdapter = adapter
    }

    private fun loadTopicDetail() {
        // requireArguments throws IllegalStateException if the fragment was created without an
        // arguments bundle.
        val parcelableExtra = requireArguments().getString(ARG_TOPIC_DETAIL)
        topicDetail = Gson().fromJson(parcelableExtra, Topic::class.java)
    }

    override fun getNavigationIcon(): Int {
        return WidgetDrawables.getBackArrowIcon(activity)
    }

    override fun hasBackButton(): Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_story_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupAdapters()
        loadTopicDetail()
    }

    override fun createViewHolder(fragmentView: View): DetailViewHolder {
        return DetailViewHolder(this, fragmentView, R.id.recyclerView)
    }

    override fun onRootFeedError(error: VolleyError) {
    }

    override fun onLoadData() {
        super.onLoadData()
        // Once the URLs are known, repeated loads do not request the feed again.
        if (urlConfig == null) {
            MasterFeedManager.getMasterManager(requireActivity()).loadFeed(this)
        }


    }

    override fun onRootFeedLoaded(appConfig: AppConfig) {

        // The first guard ignores duplicate callbacks. The not-ready guard returns before
        // urlConfig is stored, so a later callback can still complete the setup.
        if (urlConfig != null) {
            return
        }
        if (isNotReady){
            return
        }
        urlConfig = appConfig.urls

        // urlConfig is already stored at this point, so a missing topic leaves the list empty and
        // stops any further feed request.
        if (topicDetail == null) {
            return
        }
        // loadStories is called only when the topic has a story value; otherwise the stories list
        // is used as it is.
        topicDetail?.story?.let { story ->
            topicDetail?.loadStories(story, 50, appConfig.urls)
        }
        topicTitleItem?.setTopic(topicDetail, publicationId.languageId)
        val items = topicDetail?.stories
        // Requires stories to be a non-null ArrayList; the cast throws otherwise, and the list is
        // changed in place below.
        val sectionItems: ArrayList<BaseItem> = items as ArrayList<BaseItem>
        if (sectionItems.isNotEmpty()) {
            // The first entry must be a SectionTextItem. For example, stories [A, B, C] give a
            // headline from A's HTML plus the topic image, and the section receives [B, C].
            headlineItem?.setContent(
                (sectionItems[0] as SectionTextItem).html,
                ImageUrlBuilder.buildPhotoImage(
                    urlConfig,
                    topicDetail?.imageInfo
                )
            )
            // Removes the story already shown in the headline row so it does not appear twice.
            sectionItems.removeAt(0)
        }
        sectionAdapter?.setItems2(context, sectionItems)
        recyclerAdapter = adapter
    }


    override fun getAdItem(): AdViewCallback? {
        return null
    }

    override fun onPageEnd() {
    }

    override fun onItemSelected(position: Int) {
    }

    override fun onItemRemoved(position: Int) {
    }

    override fun onItemClick(
        parentPosition: Int,
        viewHolder: RecyclerView.ViewHolder?,
        v: View?,
        recyclerView: RecyclerView?
    ) {
    }

    private fun doShare(shareType: ShareHelper.ShareTarget?) {
    }

    /**
     * Looks up the progress bar and share views, hides the share bar, and routes WhatsApp clicks
     * to doShare(WHATSAPP) and share-icon clicks to doShare(null).
     */
    class DetailViewHolder(
        private val fragment: SearchTopicDetailFragment,
        fragmentView: View,
        recyclerId: Int
    ) : BaseAdFragment.AdViewHolder(fragmentView, recyclerId) {

        /**
         * The !! assertion throws at holder creation if fragment_story_detail lacks any of these
         * view IDs.
         */
        private val progressBar: View = fragmentView.findViewById<View>(R.id.progressbar)!!
        private val shareView: View = fragmentView.findViewById<View>(R.id.shareView)!!
        private val shareWhatsApp: View = fragmentView.findViewById<View>(R.id.shareWhatsApp)!!
        private val shareIcon: View = fragmentView.findViewById<View>(R.id.shareIcon)!!

        init {
            recyclerView.addItemDecoration(SpacingItemDecoration(0, 1))

            shareView.visibility = View.GONE
            shareWhatsApp.setOnClickListener{  view  -> onWhatsAppClick(view) }
            shareIcon.setOnClickListener{  view  -> onShareIconClick(view) }
        }

        /**
         * A vertical, non-reversed list.
         */
        override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
            return LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        private fun onWhatsAppClick(view: View) {
            fragment.doShare(ShareHelper.ShareTarget.WHATSAPP)
        }

        private fun onShareIconClick(view: View) {
            fragment.doShare(null)
        }
    }

}
