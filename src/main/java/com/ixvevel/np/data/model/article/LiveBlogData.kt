/*
 * Parses a full live-blog feed response into an ordered list of feed entries, a short list of key
 * events, ad slot settings, page metadata, a match score summary and a widget count. setSource
 * must run before readFrom, because the stored UrlConfig is handed to every LiveBlogItem and
 * ArticleDetail built during parsing. readFrom fills feedList and feedItems from "lbcontent". Once
 * the object is closed, it sets widgetCount from the container and interleaves ad placeholder
 * items into feedList, using the interval read from "app_ads". feedItems refers to the same item
 * instances that are added to feedList.
 */
package com.ixvevel.np.data.model.article

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.ads.AdConfig
import com.ixvevel.np.data.model.ads.AdTypeResolver
import com.ixvevel.np.data.model.article.LiveBlog.LiveBlogContainer
import com.ixvevel.np.data.model.config.UrlConfig
import java.io.IOException

class LiveBlogData : JsonModel {
    private var source: String? = null
    private var urlConfig: UrlConfig? = null

    /**
     * Ordered feed, which after readFrom also contains ad placeholders of type AD.
     */
    val feedList = ArrayList<LiveBlogItem>()
    /**
     * Holds at most five key events, in reverse of the order they appear in the feed.
     */
    val feedItems = ArrayList<LiveBlogItem>()

    var pwaMeta: ArticleDetail? = null
        private set

    val pwaTitle: String?
        get() = if (pwaMeta == null) {
            null
        } else {
            pwaMeta!!.title?.toString()
        }

    var scoreSummary: MatchSummary? = null
        private set

    val adSlots: AdConfig

    var widgetCount = 0
        private set

    /**
     * Default spacing between ads, replaced when "app_ads" carries "adInterval".
     */
    private var adInterval = 5

    init {
        adSlots = AdConfig()
    }

    fun setSource(config: UrlConfig?, source: String?) {
        this.urlConfig = config
        this.source = source
    }

    @Throws(IOException::class)
    private fun readAdSlots(reader: JsonReader) {
        reader.beginObject()
        var primaryAdType = 0
        var secondaryAdType = 0
        var tertiaryAdType = 0
        var primaryAdCode: String? = null
        var secondaryAdCode: String? = null
        var tertiaryAdCode: String? = null
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "primaryAdType" -> {
                    primaryAdType = AdTypeResolver.getAdTypeFromString(reader.nextString())
                }
                "secondaryAdType" -> {
                    secondaryAdType = AdTypeResolver.getAdTypeFromString(reader.nextString())
                }
                "tertiaryAdType" -> {
                    tertiaryAdType = AdTypeResolver.getAdTypeFromString(reader.nextString())
                }
                "adcode" -> {
                    // The primary code is read from the "adcode" key.
                    primaryAdCode = reader.nextString()
                }
                "secondaryAdCode" -> {
                    secondaryAdCode = reader.nextString()
                }
                "tertiaryAdCode" -> {
                    tertiaryAdCode = reader.nextString()
                }
                "adInterval" -> {
                    adInterval = reader.nextInt()
                }
                else -> reader.skipValue()
            }
        }
        // All three slots are set on every call, with type 0 and a null code for any slot whose
        // keys were absent or null.
        adSlots.setAdSlot(1, primaryAdType, primaryAdCode)
        adSlots.setAdSlot(2, secondaryAdType, secondaryAdCode)
        adSlots.setAdSlot(3, tertiaryAdType, tertiaryAdCode)
        reader.endObject()
    }

    // Inserts an ad item before every `interval` feed items, starting at the top
    private fun insertAdSlots(interval: Int) {
        // Ads land at indices 0, step, 2·step and so on of the growing list. For example, interval
        // 5 with 12 items inserts at 0, 6 and 12, giving ad, 5 items, ad, 5 items, ad, 2 items. An
        // empty list still gets one ad at index 0.
        val step = interval + 1
        // An interval below zero makes step zero or less, and then no ads are added.
        if (step <= 0) {
            return
        }
        val size = feedList.size
        for (i in 0..size step step) {
            val item = LiveBlogItem(urlConfig)
            item.type = ArticleType.AD
            feedList.add(i, item)
        }
    }


    @Throws(IOException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        // Only the two lists are reset; ad slots, adInterval, pwaMeta, scoreSummary and
        // widgetCount keep values from any earlier read unless the new JSON replaces them.
        feedItems.clear()
        feedList.clear()
        reader.beginObject()
        var containerDetail: LiveBlogContainer? = null
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "lbcontent" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val item = LiveBlogItem(urlConfig).readFrom(reader)
                        // Prepend key events to the top block
                        if (item.isKeyEvent && feedItems.size < 5) {
                            feedItems.add(0, item)
                        }
                        feedList.add(item)
                    }
                    reader.endArray()
                }
                "pwa_meta" -> {
                    pwaMeta = ArticleDetail(urlConfig).readFrom(reader)
                }
                "app_ads" -> {
                    readAdSlots(reader)
                }
                "lbcontainer" -> {
                    containerDetail = LiveBlogContainer().readFrom(reader)
                }
                "tinyscore" -> {
                    scoreSummary = MatchSummary().readFrom(reader)
                }
                else -> {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing container, or a count of zero or less, leaves widgetCount unchanged.
        widgetCount = if (containerDetail != null && containerDetail.lbCount > 0) {
            containerDetail.lbCount
        } else {
            widgetCount
        }
        // Runs after the whole object is read, so "app_ads" may appear after "lbcontent" and still
        // set the interval.
        insertAdSlots(adInterval)

        return this
    }
}
