/*
 * Turns content models and web URLs into app route strings, and extracts up to two path parts from
 * a link. Each builder picks a template segment, either from a numeric type code or from the
 * model's class. It then splices that segment into an SEO path when one is present, or otherwise
 * rewrites the item's web URL path. Every method catches exceptions, logs them and returns an
 * empty string or null instead of throwing.
 */
package app.article.parser

import android.net.Uri
import android.text.TextUtils
import com.ixvevel.np.data.model.ads.AdItem
import com.ixvevel.np.data.model.news.NewsItem
import com.ixvevel.np.data.model.news.NewsItem2
import com.ixvevel.np.data.model.article2.MovieDetailItem
import com.ixvevel.np.data.model.article2.VideoItem
import com.ixvevel.np.data.model.recipe.RecipeArticle
import com.ixvevel.np.data.model.feed.story.StoryDetail
import com.ixvevel.np.data.model.feed.listing.FeedItem as ListingItem
import com.ixvevel.np.data.model.livetv.ChannelInfo
import com.ixvevel.np.data.model.news.item.FeedItem
import com.ixvevel.np.data.model.news.item.FeedResponse
import com.ixvevel.np.nplogger.AppLogger

object ContentUrlBuilder {
    /**
     * Removes the first "-" path segment and the last three segments, then keeps at most the first
     * two that remain; e.g. /a/b/-/c/d/e gives parts a and b. With fewer than three segments
     * removeLast throws, which is logged and yields null.
     */
    @JvmStatic
    fun parseItemFromUri(uri: String?): AdItem? {
        try {
            if (uri != null && uri.isNotEmpty()) {
                val s = ArrayList<String>(Uri.parse(uri).getPathSegments())
                s.remove("-")
                s.removeLast()
                s.removeLast()
                s.removeLast()
                if (s.isEmpty()) {
                    return null
                }
                val item = AdItem()
                for (i in 0 until 2.coerceAtMost(s.size)) {
                    item.addPart(s[i])
                }
                return item
            }
        } catch (e: Exception) {
            AppLogger.printException(e)
        }

        return null
    }

    /**
     * Type codes not listed fall back to "articleShow", and a non-empty seoLocation takes priority
     * over webUrl.
     */
    @JvmStatic
    fun buildUrlForType(
        newsItemType: Int,
        seoLocation: String?,
        uid: String?,
        webUrl: String?
    ): String {
        val mid = when (newsItemType) {
            20 -> "videoshow"
            3 -> "web"
            4 -> "videoshow"

            7 -> "movieshow"
            8 -> "photoshow"
            11 -> "liveblog"
            14, 16 -> "photoshow"
            21 -> "meme"
            22 -> "gif"
            25 -> "videoshow"
            28 -> "photofeature"
            29 -> "recipeshow"
            30 -> "deals"
            else -> "articleShow"
        }
        if (!seoLocation.isNullOrEmpty()) {
            return buildSeoUrl(seoLocation, mid, uid)
        }
        return buildUrlFromPath(webUrl, mid)
    }

    @JvmStatic
    fun buildUrlForItem(item: NewsItem?): String {
        if (item == null) {
            return ""
        }
        // The first matching class wins; any other NewsItem gets 5, which has no entry in
        // buildUrlForType and so maps to "articleShow".
        val type = when (item) {
            is MovieDetailItem -> 7
            is StoryDetail -> 28
            is RecipeArticle -> 29
            is FeedItem -> 8
            else -> 5
        }
        return buildUrlForType(
            type,
            item.seoLocation,
            item.uid,
            item.webURL
        )
    }

    @JvmStatic
    fun buildUrlForContent(item: NewsItem2): String {
        return buildUrlForType(
            item.type,
            item.seoLocation,
            item.uid,
            item.webUrl
        )
    }

    @JvmStatic
    fun buildUrl(obj: Any): String {
        // Dispatches on the runtime type, and unsupported objects produce an empty string.
        return when (obj) {
            is NewsItem2 -> {
                buildUrlForContent(obj)
            }
            is ChannelInfo -> {
                buildUrlFromPath(obj.webUrl, "LiveTv")
            }
            is VideoItem -> {
                buildUrlFromPath(obj.webUrl, "videoshow")
            }
            is ListingItem -> {
                buildUrlForType(obj.type, obj.seoLocation, obj.uid, obj.webUrl)
            }
            is FeedResponse -> {
                buildUrlFromPath(obj.webUrl, "photoshow")
            }
            else -> ""
        }
    }

    /**
     * Example: the path /sec/sub/-/slug/123.cms loses "-", takes "123" as the id, drops "slug" and
     * inserts the template before "sub", giving sec/template/sub/123. A null URL or too few
     * segments throws and returns "".
     */
    @JvmStatic
    fun buildUrlFromPath(webUrl: String?, template: String): String {
        try {
            val s = ArrayList<String>(Uri.parse(webUrl).pathSegments)
            s.remove("-")

            val id = s.removeAt(s.size - 1).split(".")[0]
            s.removeAt(s.size - 1)
            s.add(s.size - 1, template)
            return TextUtils.join("/", s) + "/" + id
        } catch (e: Exception) {
            AppLogger.printException(e)
        }

        return ""
    }

    /**
     * Inserts the template before the last segment, so "city/news/slug" with "videoshow" becomes
     * city/news/videoshow/slug followed by "/" and uid.
     */
    @JvmStatic
    fun buildSeoUrl(seoPath: String, template: String, uid: String?): String {
        try {
            val s = ArrayList<String>(seoPath.split("/"))
            s.add(s.size - 1, template)
            return TextUtils.join("/", s) + "/" + uid
        } catch (e: Exception) {
            AppLogger.printException(e)
        }

        return ""
    }
}
