/*
 * Caches article feed items by news link so each link is fetched at most once while its entry
 * stays in the map. loadArticle reaches the instance held by UserLocationManager; requestArticle
 * stores a null placeholder for the link, fills location placeholders into the URL and queues the
 * request. Both the success and error callbacks end in storeResponse, which either stores the item
 * and notifies the listener or removes the entry. getCached reads the same map, so it returns null
 * both while a request is in flight and when nothing was requested.
 */
package com.ixvevel.np.shared.cache

import android.content.Context
import android.text.TextUtils
import app.request.WrappedJsonRequest
import com.ixvevel.np.android.volley.NetworkResponse
import com.ixvevel.np.android.volley.VolleyError
import app.article.parser.ItemParser
import com.ixvevel.np.data.model.feed.FeedItem
import com.ixvevel.np.data.model.widget.ItemResponse
import com.ixvevel.np.data.model.news.NewsItem2
import com.ixvevel.np.networking.NetworkManager
import com.ixvevel.np.networking.NetworkRequest
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.adcontrol.UserLocationManager

class ArticleCache(context: Context) {

    private val appContext: Context
    private val articles = hashMapOf<String, FeedItem?>()

    init {
        appContext = context.applicationContext
    }

    /**
     * Each placeholder is replaced only when its location field is non-empty, so an empty field
     * leaves its placeholder in the URL; e.g. "x/<cc>/feed" with country code "IN" becomes
     * "x/IN/feed", and every occurrence is replaced.
     */
    private fun applyLocation(url: String): String {
        val data = UserLocationManager.getUserLocationManager(appContext).location ?: return url
        var ret = url
        if (!TextUtils.isEmpty(data.city)) {
            ret = ret.replace("<city>", data.city.toString(), false)
        }

        if (!TextUtils.isEmpty(data.regionCode)) {
            ret = ret.replace("<rc>", data.regionCode.toString(), false)
        }

        if (!TextUtils.isEmpty(data.countryCode)) {
            ret = ret.replace("<cc>", data.countryCode.toString(), false)
        }

        if (!TextUtils.isEmpty(data.continent)) {
            ret = ret.replace("<cnt>", data.continent.toString(), false)
        }
        return ret
    }

    private fun lookupCached(item: NewsItem2?): FeedItem? {
        // The raw link is the key, not the location-filled URL, so one entry serves every
        // location.
        val key = if (item != null && !TextUtils.isEmpty(item.link)) item.link else null
        return if (key == null) null else articles[key.toString()]
    }

    private fun requestQueue(): NetworkRequest {
        return UserLocationManager.getUserLocationManager(appContext).networkClient
    }

    /**
     * Handles both outcomes: a null item removes the entry, so a later load can request the link
     * again; the listener is told only when an item is stored.
     */
    private fun storeResponse(key: String?, item: FeedItem?, listener: ResultListener?) {
        AppLogger.debug("Mediawire", "Response: ${item?.title ?: "Empty"}")
        if (item == null || TextUtils.isEmpty(key)) {
            articles.remove(key.toString())
        } else {
            // The deep link is built before the item is stored, so cache readers and the listener
            // both see it.
            if (needsDeepLink(item)) {
                val id = ItemParser.extractCmsId(item.webUrl)
                // Joins the scheme resource, the default publication id and the CMS id taken from
                // the web URL, with literal "$|$" markers between the parts.
                val deepLink = appContext.getString(R.string.scheme) + "://open-" +
                        "\$|\$" +
                        "-pub=" + appContext.getString(R.string.default_publication_id) + "-" +
                        "\$|\$" +
                        "-type=html-" +
                        "\$|\$" +
                        "-domain=t" + "-" +
                        "\$|\$" +
                        "-redirection=1" + "-" +
                        "\$|\$" +
                        "-id=" + id
                item.deepLink = deepLink
            }
            articles.put(key.toString(), item)
            listener?.onLoaded(item)
        }
    }

    private fun requestArticle(key: String?, listener: ResultListener?) {
        // containsKey is true for loaded items and for in-flight null placeholders, so repeat
        // calls send no duplicate request.
        if (TextUtils.isEmpty(key) || articles.containsKey(key.toString())) return
        // Returning before the placeholder is stored leaves the link free to be requested once the
        // network is ready.
        if (!NetworkManager.getInstance().isReady()) {
            return
        }
        // Only the request URL carries location values; callbacks receive the original key.
        val url = applyLocation(key.toString())
        AppLogger.debug("Mediawire", "Fetch_Url: $url")
        val request = object : WrappedJsonRequest<ItemResponse>(
            ItemResponse::class.java, url,
            NetworkResponse.ResponseListener<ItemResponse> { response, model ->
                this@ArticleCache.onResponse(key, listener, response, model)
            },
            NetworkResponse.ErrorListener { e ->
                this@ArticleCache.onError(key, e)
            }
        ) {
            // Every model this request creates gets the player configuration from
            // MasterFeedManager attached.
            override fun newModelInstance(): ItemResponse {
                val model = super.newModelInstance()
                val urlConfig = MasterFeedManager.getPlayerConfig(appContext)
                model.setConfig(urlConfig)
                return model
            }
        }

        // A null entry marks the request as in flight
        articles.put(key.toString(), null)
        val requestQueue = requestQueue()
        requestQueue.addWithRetryPolicy(request)
    }

    private fun onResponse(key: String?, listener: ResultListener?, response: NetworkResponse<ItemResponse>, model: ItemResponse) {
        storeResponse(key, model.data, listener)
    }

    private fun onError(key: String?, e: VolleyError) {
        // The listener is passed as null, so callers are never told about failures.
        storeResponse(key, null, null)
    }

    private fun needsDeepLink(item: FeedItem): Boolean {
        // Only override items that have a web URL and still lack a deep link get one built.
        return item.isOverride && TextUtils.isEmpty(item.deepLink) && !TextUtils.isEmpty(item.webUrl)
    }

    interface ResultListener {
        fun onLoaded(item: FeedItem)
    }

    companion object {

        fun getCache(context: Context?): ArticleCache? {
            return if (context == null) null else UserLocationManager.getUserLocationManager(context).cache
        }

        @JvmStatic
        fun getCached(context: Context?, news: NewsItem2?): FeedItem? {
            val cache = getCache(context)
            return if (cache == null) null else cache.lookupCached(news)
        }

        @JvmStatic
        fun loadArticle(context: Context?, news: NewsItem2?, resultListener: ResultListener?) {
            val cache = getCache(context)
            // A null news item or link reaches requestArticle as an empty key and is ignored
            // there.
            cache?.requestArticle(news?.link, resultListener)
        }

        @JvmStatic
        fun clearCache(context: Context?) {
            val cache = getCache(context)
            // Removes loaded items and in-flight placeholders, so a response that arrives later is
            // still stored.
            cache?.articles?.clear()
        }
    }
}
