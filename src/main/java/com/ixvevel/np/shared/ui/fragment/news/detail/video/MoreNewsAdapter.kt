/*
 * Builds a "more news" block from two adapters: a title header first, then a vertical news list.
 * loadNews sends a feed request through the inherited requestQueue. A successful response replaces
 * the list's items, while an error leaves the list as it was. Each response object is created by
 * NewsListRequest, which stamps it with the URL config and the itemsEnabled flag.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.video

import android.text.TextUtils
import androidx.fragment.app.FragmentManager
import app.request.JsonBodyModelRequest
import com.ixvevel.np.android.volley.NetworkResponse
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.data.model.config.UrlConfig
import com.ixvevel.np.data.model.feed.FeedItem
import com.ixvevel.np.data.model.feed.FeedResponse
import com.ixvevel.np.recycler.adapters.base.ConcatAdapter
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.PublicationId
import com.ixvevel.np.shared.business.NewsVerticalListAdapter
import com.ixvevel.np.shared.ui.ads.AdController
import com.ixvevel.np.shared.ui.fragment.news.detail.TitleSubtitleAdapter

/**
 * All wiring happens in init, so the trailing list exists before loadNews or setSectionTitle is
 * called.
 */
class MoreNewsAdapter(
    adsControl: AdController?,
    listener: MoreVideosAdapter.MoreVideosListener,
    fragmentManager: FragmentManager,
    subLang: String?,
    pubLang: PublicationId,
    columnCount: Int
) : ConcatAdapter() {

    init {

        val header = TitleSubtitleAdapter(
            R.layout.detail_more_news_ad_header,
            columnCount,
            pubLang
        )
        header.setListener(listener)
        val verticalListAdapter = NewsVerticalListAdapter(pubLang)
        // The ad controller's configName is passed as the section. A null adsControl passes null
        // for both the controller and the section.
        verticalListAdapter.setSectionAndFragment(
            adsControl,
            adsControl?.configName,
            fragmentManager,
            subLang
        )
        verticalListAdapter.setColumnCount(columnCount)
        setLeadingAdapter(header)
        setTrailingAdapter(verticalListAdapter)
    }

    /**
     * Narrowed to NewsVerticalListAdapter. The cast holds because init sets a
     * NewsVerticalListAdapter as the trailing adapter.
     */
    override fun getTrailingAdapter(): NewsVerticalListAdapter? =
        super.getTrailingAdapter() as NewsVerticalListAdapter?

    override fun onBindItem(holder: NetworkRecyclerAdapter.BaseViewHolder?, position: Int) {
        super.onBindItem(holder, position)
    }

    /**
     * Overrides model creation so each FeedResponse it parses carries its source config and the
     * itemsEnabled flag.
     */
    private class NewsListRequest internal constructor(
        val config: UrlConfig,
        val itemsEnabled: Boolean,
        url: String?,
        modelClass: Class<FeedResponse>,
        listener: NetworkResponse.ResponseListener<FeedResponse>,
        errorListener: NetworkResponse.ErrorListener
    ) : JsonBodyModelRequest<FeedResponse>(modelClass, url, listener, errorListener) {

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun newModelInstance(): FeedResponse {
            // The base instance is asserted non-null and cast to FeedResponse before the fields
            // are set.
            val response = super.newModelInstance()!! as FeedResponse
            response.dataSource = config
            response.itemsEnabled = itemsEnabled
            return response
        }
    }

    fun loadNews(urlConfig: UrlConfig?, uri: String?, itemsEnabled: Boolean) {
        // No request is made if the uri is null or empty, or if the config is null.
        if (!TextUtils.isEmpty(uri) && urlConfig != null) {

            val requestUrl = uri
            val modelClass = FeedResponse::class.java
            val responseListener = NetworkResponse.ResponseListener<FeedResponse> { response, result ->
                onResponse(
                    this@MoreNewsAdapter,
                    response,
                    result
                )
            }
            val errorListener = NetworkResponse.ErrorListener { e -> onError(e) }

            val request = NewsListRequest(urlConfig, itemsEnabled, requestUrl, modelClass, responseListener, errorListener)
            request.setTag(1002)
            requestQueue.addWithRetryPolicy(request)

        }
    }

    /**
     * Sets the section tag on the trailing news list. If there is no trailing adapter, nothing
     * happens.
     */
    fun setSectionTitle(title: String?) {
        val adapter = getTrailingAdapter()
        adapter?.setSectionTag(title)
    }

    private fun showItems(feedItems: List<FeedItem>?) {
        // A null or empty list leaves the current items in place instead of clearing them.
        if (feedItems != null && !feedItems.isEmpty()) {
            val adapter = getTrailingAdapter() as NewsVerticalListAdapter
            adapter.replaceAll(feedItems)
        }
    }

    companion object {

        private fun onResponse(self: MoreNewsAdapter, response: NetworkResponse<*>?, result: FeedResponse?) {
            // A null result throws here, because the result is asserted non-null.
            self.showItems(result!!.feedItems)
        }

        /**
         * Errors are ignored, so the list keeps whatever it showed before.
         */
        private fun onError(e: VolleyError) {
        }
    }
}
