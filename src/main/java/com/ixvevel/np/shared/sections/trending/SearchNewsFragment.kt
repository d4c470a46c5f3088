/*
 * Shows search results for the query passed in arguments. onLoadData asks MasterFeedManager for
 * the root feed with this fragment as listener. onRootFeedLoaded stores the URLs and fires a JSON
 * request for a Section built from the search URL template. onSearchResponse then shows the topic
 * card and hosts a HomePagerFragment for the tabs, or shows a not-found message. openSection picks
 * the bottom ad from the first tab's type. Feed and request failures both end in the base class's
 * network error view. setLoading toggles the progress bar against the content.
 */
package com.ixvevel.np.shared.sections.trending

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.article.parser.ContentUtils
import app.article.parser.ImageUrlBuilder
import app.request.JsonBodyModelRequest
import com.google.gson.Gson
import com.ixvevel.np.android.volley.NetworkResponse
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.data.model.config.AppConfig
import com.ixvevel.np.data.model.config.UrlConfig
import com.ixvevel.np.data.model.dottedline.Section
import com.ixvevel.np.data.model.dottedline.Topic
import com.ixvevel.np.data.model.section.SectionItem
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ads.fragment.BottomAdFragment
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.appwidget.WidgetDrawables
import com.ixvevel.np.shared.rootfeed.AdConfigListener
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity
import com.ixvevel.np.shared.ui.fragment.home.newHome.HomePagerFragment
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView

class SearchNewsFragment : BottomAdFragment<SearchNewsFragment.NewsViewHolder>(), AdConfigListener {
    /**
     * Null until onRootFeedLoaded runs, and fetchSearchResults dereferences it with !!.
     */
    private var urlConfig: UrlConfig? = null
    /**
     * Read in onCreate from "arg_key_search_query".
     */
    private var searchQuery: String? = null
    private fun requestMasterFeed() {
        // Loading ends in onRootFeedLoaded's request path or in onRootFeedError.
        setLoading(true)
        val masterManager = MasterFeedManager.getMasterManager(requireContext())
        masterManager.loadFeed(this)
    }

    private fun fetchSearchResults() {
        // urlConfig is set just before the only call to this method. An empty query or an empty
        // search URL goes straight to the error text.
        if (!searchQuery.isNullOrEmpty() && !urlConfig!!.getSearchApiUrl().isNullOrEmpty()) {
            setLoading(true)
            // The fragment itself is passed as the request's last argument. The success listener
            // forwards only the parsed model to onSearchResponse.
            val request: JsonBodyModelRequest<Section> = object : JsonBodyModelRequest<Section>(
                Section::class.java,
                buildSearchUrl(urlConfig!!.getSearchApiUrl()!!, searchQuery!!),
                NetworkResponse.ResponseListener<Section> { _, response -> this.onSearchResponse(response) }, this
            ) {
                // Each model instance this request creates carries the query as its sectionId.
                override fun newModelInstance(): Section {
                    val section: Section = super.newModelInstance()
                    section.sectionId = searchQuery
                    return section
                }
            }
            requestManager.addWithRetryPolicy(request)
            return
        }
        showError("Unable to load search results now.")
    }

    /**
     * Swaps in the text, URL-encoded. For example, "a/{q}/b" with "rain" gives
     * "a/rain/b". An empty url gives null.
     */
    fun buildSearchUrl(url: String, searchText: String): String? {
        if (!url.isEmpty()) {
            // String.replace swaps every {q}, and Uri.encode escapes the text first, so "heavy
            // rain" goes in as "heavy%20rain".
            return url.replace("{q}", Uri.encode(searchText))
        } else {
            return null
        }
    }

    private fun onSearchResponse(responseObject: Section) {
        setLoading(false)
        viewHolder.coordinator.visibility = View.VISIBLE
        // Results need at least one tab and hasItems to be true. Otherwise the topic bar is hidden
        // and the feed's not-found text is shown.
        if (responseObject.tabs.size > 0 && responseObject.hasItems) {
            showTopic(responseObject.topic)
            showTabs(responseObject.tabs)
        } else {
            viewHolder.appBar.visibility = View.GONE
            showError(MasterFeedManager.getFeedState(requireContext()).searchResultsNotFound)
        }
    }

    private fun showTabs(section: List<SectionItem>) {
        try {
            val fragment: Fragment? = HomePagerFragment<HomePagerFragment.HomePagerViewHolder>()
            // The tabs are serialized as JSON into this fragment's own arguments, and that same
            // bundle becomes the pager's arguments.
            requireArguments().putString("sectionArrayObject", Gson().toJson(section))
            fragment!!.arguments = arguments
            // commitNow runs the swap before openSection is called. Any exception is only logged,
            // leaving the tab area empty with no error text.
            childFragmentManager.beginTransaction().replace(viewHolder.viewContainer.id, fragment, "searchtabs").commitNowAllowingStateLoss()
            // get(0) cannot fail here, because onSearchResponse only calls showTabs when there is
            // at least one tab.
            openSection(section.get(0))
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }

    private fun showTopic(topic: Topic) {
        // A topic missing content hides the whole card bar.
        if (topic.isMissingContent) {
            viewHolder.appBar.visibility = View.GONE
        } else {
            viewHolder.appBar.visibility = View.VISIBLE
            viewHolder.titleView.text = topic.headline
            viewHolder.dateView.text = topic.lastUpdated
            viewHolder.detailsView.text = topic.story
            viewHolder.moreReadView.text =
                MasterFeedManager.getFeedState(requireContext()).readMore
            // The image URL is built from urlConfig, and the view is hidden when there is no
            // imageInfo.
            if (!topic.imageInfo.isNullOrEmpty()) {
                val photoImage = ImageUrlBuilder.buildPhotoImage(urlConfig, topic.imageInfo)
                viewHolder.topicImage.loadImage(photoImage, requestManager.imageLoader)
                viewHolder.topicImage.setdefaultImage(WidgetDrawables.getImagePlaceholderIcon(requireContext()))
                viewHolder.topicImage.visibility = View.VISIBLE
            } else {
                viewHolder.topicImage.visibility = View.GONE
            }
            // The topic is stored as the view's tag so onTopicClick can serialize it without
            // another lookup.
            viewHolder.topicView.tag = topic
            viewHolder.topicView.setOnClickListener { v: View? -> onTopicClick(v!!) }
        }
    }

    // open detail screen on any tap on card
    private fun onTopicClick(v: View) {
        // The topic JSON is added to this fragment's own arguments, which then open the detail
        // screen.
        val args = requireArguments()
        args.putString("topic_detail", Gson().toJson(v.tag))
        FragmentContentActivity.start(context, args, "search_story_detail", 0)
    }

    /**
     * Turning loading on hides the content, but turning it off only hides the progress bar. The
     * content comes back in onSearchResponse.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            if (viewHolder != null) {
                viewHolder.progressBar.visibility = View.VISIBLE
            }
            if (viewHolder != null) {
                viewHolder.coordinator.visibility = View.GONE
            }
        } else {
            if (viewHolder != null) {
                viewHolder.progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * The text goes into network_error_text inside the base class's network error view, and is
     * skipped when either view is absent.
     */
    fun showError(errorString: String?) {
        setLoading(false)
        viewHolder.progressBar.visibility = View.GONE
        showNetworkError()
        val view = viewHolder?.networkErrorView
        val errorView = view?.findViewById<LanguageFontTextView>(R.id.network_error_text)
        errorView?.text = errorString
    }

    fun openSection(section: SectionItem?) {
        if (section != null && !isNotReady) {
            // bottom ad item type for the section's type
            val adItemType = when (section.type) {
                // For example, type 8 maps to 4, and an unlisted type such as 1 maps to 2.
                4, 5 -> 5
                7 -> 3
                8, 16 -> 4
                20 -> 3
                else -> 2
            }
            // The ad category is the first non-empty value among adCategoryField, subSecTitle1 and
            // "", and the section label is always "Search".
            showBottomAd(
                ContentUtils.firstNonEmpty(section.adCategoryField, section.subSecTitle1, ""),
                "Search",
                adItemType
            )
        }
    }

    /**
     * This is where the chain starts: feed load, then search request, then results.
     */
    override fun onLoadData() {
        super.onLoadData()
        requestMasterFeed()
    }

    override fun createViewHolder(view: View): NewsViewHolder {
        return NewsViewHolder(view)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_news
    }

    /**
     * A failed search request shows the network error view but sets no custom error text.
     */
    override fun onRequestFailed(error: VolleyError) {
        super.onRequestFailed(error)
        setLoading(false)
        showNetworkError()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments.
        searchQuery = requireArguments().getString("arg_key_search_query")
    }

    override fun onRootFeedLoaded(feed: AppConfig) {
        // Storing the URLs must happen first, because fetchSearchResults reads them with !!.
        urlConfig = feed.urls
        fetchSearchResults()
    }

    override fun onRootFeedError(error: VolleyError) {
        setLoading(false)
        showNetworkError()
    }

    inner class NewsViewHolder(fragmentView: View) : BottomAdHolder(fragmentView) {
        val progressBar: View
        val coordinator: View
        val appBar: View
        val viewContainer: View
        val topicView: View
        val titleView: LanguageFontTextView
        val dateView: LanguageFontTextView
        val detailsView: LanguageFontTextView
        val moreReadView: LanguageFontTextView
        val topicImage: ManagerControlledDownloadImageView

        init {
            progressBar = fragmentView.findViewById<View>(R.id.searchprogressbar)!!
            coordinator = fragmentView.findViewById<View>(R.id.coordinator)!!
            appBar = fragmentView.findViewById<View>(R.id.appbar)!!
            viewContainer = fragmentView.findViewById<View>(R.id.viewContainer)!!
            topicView = fragmentView.findViewById<View>(R.id.topicView)!!
            titleView = fragmentView.findViewById<LanguageFontTextView>(R.id.tv_title)!!
            dateView = fragmentView.findViewById<LanguageFontTextView>(R.id.tv_date)!!
            detailsView = fragmentView.findViewById<LanguageFontTextView>(R.id.tv_details)!!
            moreReadView = fragmentView.findViewById<LanguageFontTextView>(R.id.tv_more_read)!!
            topicImage = fragmentView.findViewById<ManagerControlledDownloadImageView>(R.id.iv_topic)!!
            // Falls back to language 0 when the base class gives no publicationId.
            var language = 0
            val lang = publicationId
            if (lang != null) {
                language = lang.languageId
            }
            titleView.setLanguage(language)
            detailsView.setLanguage(language)
            moreReadView.setLanguage(language)
        }
    }
}
