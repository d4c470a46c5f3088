/*
 * Collects endpoint strings from one JSON object, each under its own key, into private fields
 * exposed through getters or read-only properties. readFrom is the only writer. It walks the
 * object once, stores recognised keys, routes the four short keys into extraUrls, and skips JSON
 * nulls and unknown keys. Until readFrom has seen a key, that key's accessor returns null, and a
 * key repeated in the object keeps its last value. Many JSON keys differ in case or spelling from
 * the field names, so the key table in readFrom decides which value each accessor returns.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

/**
 * Typed representation of the "urls" section of the feed config.
 */
class UrlConfig : JsonModel {

    // ── Core feed URLs ────────────────────────────────────────────────────────
    private var feedNewsBlogs: String? = null
    private var newsletterSubscription: String? = null
    private var recommendNewsHeaderUrl: String? = null
    private var postComment: String? = null
    /**
     * Filled from the upper-case key FEED_COMMENT_COUNT. Keys in this config mix upper case,
     * snake_case and camelCase, and matching is exact, so feed_comment_count would be skipped.
     */
    private var feedCommentCount: String? = null
    private var liveBlogUrl: String? = null
    private var npsServerUrl: String? = null
    private var selectiveChipUrl: String? = null
    /**
     * commentRate2 and commentRate3 come from comment_rate2 and comment_rate3, while
     * commentRateSet comes from comment_rateset, with no underscore before set.
     */
    private var commentRate2: String? = null
    private var commentRate3: String? = null
    private var breakingNewsCount: String? = null
    private var deeplinkPolls: String? = null
    private var feedSlideshow: String? = null
    private var searchApiUrl: String? = null
    /**
     * photoUrl and thumbUrl come from URL_PHOTO and URL_THUMB, with the words in the opposite
     * order to the field names.
     */
    private var photoUrl: String? = null
    private var thumbUrl: String? = null
    private var newsletterVerifySubscription: String? = null
    private var liveBlogCheckUrl: String? = null
    /**
     * Matched against the key channel_visiblity_url letter for letter, which is spelled
     * differently from this field name.
     */
    private var channelVisibilityUrl: String? = null
    private var settingTranslation: String? = null
    private var feedPhotoFeature: String? = null
    /**
     * Filled from FEED_PHOTOSTORY, with no underscore between PHOTO and STORY.
     */
    private var feedPhotoStory: String? = null
    private var feedNewsItem: String? = null
    private var scTrendingUrl: String? = null
    private var geoUrl: String? = null
    private var gdprVerifyOtp: String? = null
    private var commentRateSet: String? = null
    private var npsImageUrl: String? = null
    private var notificationTrayItems: String? = null
    /**
     * Filled from pollembedlist, written all in lower case.
     */
    private var pollEmbedList: String? = null
    private var gdprDeleteDownload: String? = null
    private var navHomeUrl: String? = null
    private var gvmLangUrl: String? = null
    /**
     * Readable from outside but set only by readFrom, like localCity, cityFromLatLong and
     * electionRootFeedUrl; filled from url_about_us.
     */
    var aboutUsUrl: String? = null
        private set
    var localCity: String? = null
        private set
    /**
     * Filled from the camelCase key cityFromLatLong, unlike localCity just above, which uses
     * local_city.
     */
    var cityFromLatLong: String? = null
        private set
    private var feedRecipe: String? = null
    private var feedCommentList: String? = null
    var electionRootFeedUrl: String? = null
        private set
    private var shortenUrl: String? = null
    private var feedMovieReview: String? = null
    private var marketDataFeed: String? = null
    /**
     * Filled from the key bestseller, which has no url suffix.
     */
    private var bestsellerUrl: String? = null
    private var feedVideo: String? = null
    private var checkUpdateUrl: String? = null
    private var pollSubmissionApi: String? = null
    private var cubeWidgetUrl: String? = null

    // ── Short-key URLs ────────────────────────────────────────────────────────

    /**
     * Values of the short keys "b", "p", "t" and "bi", stored under their key.
     */
    val extraUrls: MutableMap<String, String> = HashMap()

    // ── Getters for typed URL fields ──────────────────────────────────────────

    fun getFeedNewsBlogs(): String? = feedNewsBlogs
    /**
     * Plain accessors with no fallback: each returns null when its key was absent, was null in the
     * JSON, or readFrom has not yet run on this instance.
     */
    fun getSearchApiUrl(): String? = searchApiUrl
    fun getBestsellerUrl(): String? = bestsellerUrl
    fun getFeedPhotoFeature(): String? = feedPhotoFeature
    fun getSelectiveChipUrl(): String? = selectiveChipUrl
    fun getShortenUrl(): String? = shortenUrl
    fun getFeedRecipe(): String? = feedRecipe
    fun getFeedCommentList(): String? = feedCommentList
    fun getFeedMovieReview(): String? = feedMovieReview
    fun getFeedPhotoStory(): String? = feedPhotoStory
    fun getFeedVideo(): String? = feedVideo
    fun getFeedNewsItem(): String? = feedNewsItem
    fun getPhotoUrl(): String? = photoUrl
    fun getPostComment(): String? = postComment
    fun getFeedSlideshow(): String? = feedSlideshow
    fun getFeedCommentCount(): String? = feedCommentCount
    fun getLiveBlogUrl(): String? = liveBlogUrl
    fun getLiveBlogCheckUrl(): String? = liveBlogCheckUrl
    fun getScTrendingUrl(): String? = scTrendingUrl
    fun getBreakingNewsCount(): String? = breakingNewsCount
    fun getNewsletterSubscription(): String? = newsletterSubscription
    fun getNpsServerUrl(): String? = npsServerUrl
    fun getNpsImageUrl(): String? = npsImageUrl
    fun getCommentRate2(): String? = commentRate2
    fun getCommentRate3(): String? = commentRate3
    fun getCommentRateSet(): String? = commentRateSet
    fun getNotificationTrayItems(): String? = notificationTrayItems
    fun getRecommendNewsHeaderUrl(): String? = recommendNewsHeaderUrl
    fun getNavHomeUrl(): String? = navHomeUrl
    fun getMarketDataFeed(): String? = marketDataFeed
    fun getGeoUrl(): String? = geoUrl
    fun getGvmLangUrl(): String? = gvmLangUrl
    fun getThumbUrl(): String? = thumbUrl
    /**
     * Backed by check_update_url, and null like every getter here until that key is read.
     */
    fun getCheckUpdateUrl(): String? = checkUpdateUrl
    fun getChannelVisibilityUrl(): String? = channelVisibilityUrl
    fun getSettingTranslation(): String? = settingTranslation
    fun getGdprDeleteDownload(): String? = gdprDeleteDownload
    fun getNewsletterVerifySubscription(): String? = newsletterVerifySubscription
    fun getGdprVerifyOtp(): String? = gdprVerifyOtp
    fun getPollEmbedList(): String? = pollEmbedList
    fun getPollSubmissionApi(): String? = pollSubmissionApi
    fun getDeeplinkPolls(): String? = deeplinkPolls
    fun getCubeWidgetUrl(): String? = cubeWidgetUrl

    // ── JSON parsing ──────────────────────────────────────────────────────────

    override fun readFrom(reader: JsonReader): UrlConfig {
        // The reader must sit at the start of an object. After endObject it sits just past the
        // matching brace, so a value nested inside a larger document can be parsed in place.
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            // A null is consumed so that the next nextName stays in step; the field or map entry
            // keeps whatever it held before.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Matching is exact and case-sensitive. A number is stored in its string form, while
            // an object, array or boolean under a known key makes nextString throw. Unknown keys
            // are skipped whole, nested values included. Later entries overwrite earlier ones, so
            // {"p":"x","p":"y"} leaves extraUrls["p"] as "y".
            when (key) {
                // ── Typed fields ──────────────────────────────────────────────
                "FEED_NEWS_BLOGS" -> feedNewsBlogs = reader.nextString()
                "newsletter_subscription" -> newsletterSubscription = reader.nextString()
                "recommendNewsHeaderUrl" -> recommendNewsHeaderUrl = reader.nextString()
                "post_comment" -> postComment = reader.nextString()
                "FEED_COMMENT_COUNT" -> feedCommentCount = reader.nextString()
                "live_blog_url" -> liveBlogUrl = reader.nextString()
                "nps_server_url" -> npsServerUrl = reader.nextString()
                "selectiveChipUrl" -> selectiveChipUrl = reader.nextString()
                "comment_rate2" -> commentRate2 = reader.nextString()
                "comment_rate3" -> commentRate3 = reader.nextString()
                "breaking_news_count" -> breakingNewsCount = reader.nextString()
                "deeplink_polls" -> deeplinkPolls = reader.nextString()
                "FEED_SLIDESHOW" -> feedSlideshow = reader.nextString()
                "search_api_url" -> searchApiUrl = reader.nextString()
                "URL_PHOTO" -> photoUrl = reader.nextString()
                "URL_THUMB" -> thumbUrl = reader.nextString()
                "newsletter_verifysubscription" -> newsletterVerifySubscription = reader.nextString()
                "live_blog_check_url" -> liveBlogCheckUrl = reader.nextString()
                "b", "p", "t", "bi" -> extraUrls[key] = reader.nextString()
                "channel_visiblity_url" -> channelVisibilityUrl = reader.nextString()
                "setting_translation" -> settingTranslation = reader.nextString()
                "FEED_PHOTO_FEATURE" -> feedPhotoFeature = reader.nextString()
                "FEED_PHOTOSTORY" -> feedPhotoStory = reader.nextString()
                "FEED_NEWS_ITEM" -> feedNewsItem = reader.nextString()
                "sc_trending_url" -> scTrendingUrl = reader.nextString()
                "GEO_URL" -> geoUrl = reader.nextString()
                "gdpr_verify_otp" -> gdprVerifyOtp = reader.nextString()
                "comment_rateset" -> commentRateSet = reader.nextString()
                "nps_image_url" -> npsImageUrl = reader.nextString()
                "notification_tray_items" -> notificationTrayItems = reader.nextString()
                "pollembedlist" -> pollEmbedList = reader.nextString()
                "gdpr_delete_download" -> gdprDeleteDownload = reader.nextString()
                "nav_home_url" -> navHomeUrl = reader.nextString()
                "gvmLangUrl" -> gvmLangUrl = reader.nextString()
                "url_about_us" -> aboutUsUrl = reader.nextString()
                "local_city" -> localCity = reader.nextString()
                "cityFromLatLong" -> cityFromLatLong = reader.nextString()
                "FEED_RECIPE" -> feedRecipe = reader.nextString()
                "FEED_COMMENT_LIST" -> feedCommentList = reader.nextString()
                "electionRootFeedUrl" -> electionRootFeedUrl = reader.nextString()
                "shorten_url" -> shortenUrl = reader.nextString()
                "FEED_MOVIE_REVIEW" -> feedMovieReview = reader.nextString()
                "market_data_feed" -> marketDataFeed = reader.nextString()
                "bestseller" -> bestsellerUrl = reader.nextString()
                "FEED_VIDEO" -> feedVideo = reader.nextString()
                "check_update_url" -> checkUpdateUrl = reader.nextString()
                "poll_submission_api" -> pollSubmissionApi = reader.nextString()
                "cubeWidgetUrl" -> cubeWidgetUrl = reader.nextString()
                else -> reader.skipValue()
            }
        }
        // Consumes the closing brace. Returning this lets a caller build and fill an instance in
        // one expression, as UrlConfig().readFrom(reader).
        reader.endObject()
        return this
    }
}
