/*
 * Holds the publication's remote settings: feature flags, counters, intervals and ad, newsletter
 * and widget options. readFrom fills them from one JSON object in a single pass, mapping each
 * known key to one field. Nested objects and arrays of objects go to their own models
 * (RecommendConfig, ShareSheet, ActionBarConfig, SlotConfig, AdConfig, LocationInfo,
 * WidgetConfig), and unknown keys are skipped. Most flags are strings compared with "1". Numbers
 * go through nextInt, nextLong or the ContentUtils parsers, and lists are cleared or replaced
 * rather than appended to. After the object closes, one step turns the pull interval from minutes
 * into milliseconds.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.coachmark.RecommendConfig
import com.ixvevel.np.data.model.share.ShareSheet
import com.ixvevel.np.data.model.home.WidgetConfig
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * Configuration model filled in place by readFrom; fields absent from the JSON keep the defaults
 * declared here, and readFrom returns this same instance.
 */
class PubSpecificConfig : JsonModel {

    /**
     * From "feedback_email". Like every string field here, it stays null when the key is absent or
     * null, since null values are skipped before assignment.
     */
    var feedbackEmail: String? = null

    /** Query prefix of the tracking parameter that shared story urls carry. */
    var uriPrefix: String? = null

    /** Address of the extra config the main home screen loads once the config is in. */
    var extraConfigUrl: String? = null
        /**
         * Only readFrom can assign it, from "extraConfigUrl"; other code can read it but not set
         * it.
         */
        private set

    /**
     * Holds minutes only while parsing; after readFrom it holds milliseconds, so reading it twice
     * from one instance multiplies it by 60000 again.
     */
    private var timeCheckForLastPullInMinutes: Long = 0

    /**
     * From "is_news_subs". Flags read with nextString also match a JSON number, because 1 comes
     * back as "1" and gives true. A JSON boolean true makes nextString throw and fails the whole
     * read.
     */
    var newsSubsEnabled: Boolean = false

    /**
     * Default of 10 applies only when "news_subs_days_wait" is absent or null.
     */
    var newsSubsDaysWait: Int = 10

    /**
     * No key in readFrom sets it, so parsing leaves it at 8.
     */
    var defaultVideoCount = 8

    /**
     * A val whose contents readFrom replaces in place, so code already holding this list sees the
     * new widgets after a later parse.
     */
    val widgetInfo = ArrayList<WidgetConfig>()

    var newsletterChoices: ArrayList<String>? = null

    var newsletterIds: ArrayList<String>? = null

    /**
     * This field and the next two come from the mixed-case keys "newsletter_request_Headers_LS",
     * "newsletter_request_Headers_APK" and "newsletter_request_Headers_CHT". Names are matched
     * exactly, so a key with different case is skipped.
     */
    var newsletterRequestHeadersLs: String? = null

    var newsletterRequestHeadersApk: String? = null

    var newsletterRequestHeadersCht: String? = null

    var newsletterErrorSelectChoice: String? = null

    /**
     * From "articleShowOffScreenPageLimit" by nextInt, which accepts 2 or "2". It throws on 2.5 or
     * on a non-numeric string, and that fails the whole read.
     */
    var articleShowOffScreenPageLimit = 0

    var briefOffScreenPageLimit = 0

    /**
     * From the upper-case key "EU_geoapi_hit", read with nextInt.
     */
    var euGeoapiHit = 6


    /**
     * Set from "flash_card_alert_box_reappear_session_count" through ContentUtils.parseInt with no
     * fallback argument, so the 5 holds only while the key is absent or null.
     */
    var flashCardAlertBoxReappearSessionCount: Int = 5

    var featureFlashCardReappearSessionCount = 0

    var sectionPositionVideo: String? = null

    /**
     * This default and the two below (3 seconds, 7 days) apply only when their keys are absent or
     * null. A present value always replaces them with the result of ContentUtils.parseInt.
     */
    var defaultVideoAutoPlay = 2

    var secondsToShowTopDotAnimation = 3

    var intervalDaysTopDotAnimation = 7

    /**
     * From "ua_push_tags"; the same list object is kept across parses, and only its contents
     * change.
     */
    val uaPushTags = ArrayList<String>()

    var newsToBeConsumedInSession = 0

    /**
     * From "push_notification_limt_counter", which the key spells the same way.
     */
    var pushNotificationLimtCounter = 15

    var lbRefreshRate = 10

    /**
     * From "stickyNotificationInterval" via nextInt, unlike most counters here, which parse a
     * string with ContentUtils.parseInt.
     */
    var stickyNotificationInterval = 0

    /**
     * True by default, but once "home_tabs_scrollable" is present only "1" or the number 1 keeps
     * it true, and "0", "true" or "yes" all give false. The other true-by-default flags below
     * decode the same way.
     */
    var homeTabsScrollable = true

    /**
     * From "textBriefMultiplier" via nextInt; it stays 0 when absent.
     */
    var textBriefMultiplier = 0

    /**
     * Set from "liveNotificationShowAfterNSeconds"; it is private and nothing shown here reads it.
     */
    private var liveNotificationShowAfterNSeconds = 0L

    var imageScaleEnabled = true

    /**
     * -1 is the value kept when "rate_min_use_time" never arrives, the same as the other two rate
     * fields below.
     */
    var rateMinUseTime = -1

    var rateMinScreenView = -1

    var rateDaysWait = -1

    /**
     * Comma separated list; a server value replaces the whole string rather than adding to it.
     */
    var toolbarIcons = "appUpdate,search,notification"

    var pipEnabled = true

    /**
     * Decoded by ContentUtils.isTrue instead of the "1" comparison most flags use.
     */
    var languageDisplayFullWidthFirstItem = true

    var autoHideHomeBottomNav = false

    /**
     * From "detail_icons". Unlike toolbarIcons it has no built-in list and stays null until the
     * key arrives.
     */
    var detailIcons: String? = null

    var citySelectionInterval = 0L

    var languageOfflineDownloadEnabled = false

    var languageAutoDownloadDefaultTime = 8

    var briefPopupShowDuration = 5

    /**
     * From "briefPopupDisplayDuration" through ContentUtils.parseLong, which is given no fallback,
     * unlike briefPopupShowDuration.
     */
    var briefPopupDisplayDuration = 0L

    var showpageSectionsEnabled = false

    /**
     * Replaced by a fresh RecommendConfig each time the key appears, so fields of an earlier
     * object do not carry over.
     */
    var recommendedSettingTextModel: RecommendConfig? = null

    /**
     * True by default, but any parsed value other than the string "2" turns it false.
     */
    var appExitAdValue = true

    /**
     * This count and the next two are kept as the raw strings from their keys; nothing here turns
     * them into numbers.
     */
    var trueCallerDialogCount: String? = null

    var oneTapDialogCount: String? = null

    var consentDialogCount: String? = null


    /**
     * Parsed from the "exit_model" object. The separate "app_exit_ad_value" key sets
     * appExitAdValue instead.
     */
    var exitConfig: AdConfig? = null

    /**
     * -1 stays when "gameZopMinSDKVersion" is absent.
     */
    var gameZopMinSdkVersion = -1

    var ctnSlotConfig: SlotConfig? = null

    var pubMaticAdEnabled: Boolean = false

    var currentScreenAdPreload: Boolean = false

    var adsPreloadSwitch: Boolean = false

    var myCityNavigationPosition: String? = null

    var movielistCount = 0

    /**
     * The keys are "isNotificationShareEnabled" and "isLiveElectionNotificationEnabled", and both
     * decode like the other true-by-default flags.
     */
    var notificationShareEnabled: Boolean = true

    var liveElectionNotificationEnabled: Boolean = true

    var promotionConfig: ActionBarConfig? = null

    var socialShareModel: ShareSheet? = null


    /**
     * Set by the "on_wifi_network_*" keys. The flag is true only for "1", and the four counts
     * below go through ContentUtils.parseInt, each staying 0 when its key is absent.
     */
    var onWifiNetworkPushEnabled = false

    var onWifiNetworkNotificationCap = 0;

    var onWifiNetworkDaysToSkip = 0;

    var onWifiNetworkNoClickSilentDays = 0;

    var onWifiNetworkNotificationNoActivityDayCount = 0;

    /**
     * Cleared before each "in_push_ad" array is read, so a later array replaces earlier entries.
     */
    val inAppPushAds = ArrayList<LocationInfo>()

    var sharableEnabled = true

    var commentEnabled = true

    // comment flag
    var postCommentFeedtype: String? = null
    var postCommentRchid: String? = null
    var postCommentLanguageid: String? = null

    var atfMrecEnabled = false
    /**
     * The key is "survey id", with a space; "survey_id" would fall to the skip branch.
     */
    var surveyId: String? = null
    var surveyColumnRating: String? = null

    var forceCustomAdmob: Boolean = true

    var offensiveEnabled: Boolean = true

    var ttsEnabled = true

    /**
     * The keys are "primaryAdsEnabled" and "secondaryAdsEnabled", without the "is" prefix the
     * property names carry.
     */
    var isPrimaryAdsEnabled = true

    var isSecondaryAdsEnabled = true

    /** Lifts the first story of a news list into a lead header item. */
    var isTopHeaderEnabled = false

    var masterFeedFlag = false

    /**
     * The key is "loginDismissed"; true only for "1".
     */
    var isLoginDismissed = false

    /*
    feature_flash_card
     */
    var featureFlashCard = false


    /*
    utm_source
    */
    var utmSource: String? = null

    /*
    CTN referral
    */
    var ctnReferral: String? = null

    /*
    CTN open in
    */
    var ctnOpenInDefault: Boolean = false

    /**
     * Raw string from "a_b_m".
     */
    var abm: String? = null

    /**
     * Each branch consumes exactly one value for its name, whether by a next call, an array loop,
     * a nested readFrom or skipValue, so the reader always stands on the next name. A branch that
     * read too little or too much would make nextName or endObject throw. When a key repeats, the
     * later value overwrites the earlier one.
     */
    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): PubSpecificConfig {
        // A JSON null for any key is skipped before the switch, so every field keeps its current
        // value on null instead of failing on nextString or nextInt.
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Matching is exact and case sensitive. Any name not listed reaches the else branch,
            // whose skipValue consumes the whole value, including nested objects and arrays.
            when (name) {
                "is_showpage_sections_enabled" -> {
                    // Flags here compare exact strings: "1" gives true and anything else,
                    // including "true", gives false.
                    showpageSectionsEnabled = "1" == reader.nextString()
                }
                "briefPopupShowDuration" -> {
                    // A value that fails to parse falls back to 5, matching the field default.
                    briefPopupShowDuration = ContentUtils.parseIntOr(reader.nextString(), 5)
                }
                "briefPopupDisplayDuration" -> {
                    briefPopupDisplayDuration = ContentUtils.parseLong(reader.nextString())
                }

                "language_auto_download_default_time" -> {
                    // Unlike briefPopupShowDuration this passes no fallback, so a bad string does
                    // not restore the default of 8.
                    languageAutoDownloadDefaultTime = ContentUtils.parseInt(reader.nextString())
                }

                "language_offline_download_enabled" -> {
                    // This key expects the literal "true", not "1" like most flags.
                    languageOfflineDownloadEnabled = "true" == reader.nextString()
                }

                "myCityNavigationPosition" -> {
                    myCityNavigationPosition = reader.nextString()
                }

                "home_tabs_scrollable" -> homeTabsScrollable = "1" == reader.nextString()

                "textBriefMultiplier" -> textBriefMultiplier = reader.nextInt()

                "citySelectionInterval" -> {
                    // Read as a JSON number, so the value must be a number or numeric string that
                    // fits a Long.
                    citySelectionInterval = reader.nextLong()
                }

                "stickyNotificationInterval" -> {
                    stickyNotificationInterval = reader.nextInt()
                }

                "detail_icons" -> {
                    detailIcons = reader.nextString()
                }

                "autoHideHomeBottomNav" -> {
                    autoHideHomeBottomNav = "1" == reader.nextString()
                }

                "language_display_full_width_first_item" -> {
                    languageDisplayFullWidthFirstItem = ContentUtils.isTrue(reader.nextString())
                }

                "section_position_video" -> {
                    sectionPositionVideo = reader.nextString()
                }

                "recommendedSettingTextModel" -> {
                    // Nested objects are parsed by their own models, which must consume the whole
                    // object so the outer loop resumes at the next name.
                    recommendedSettingTextModel = RecommendConfig().readFrom(reader)
                }

                "movielist_count" -> {
                    // nextInt here and in the next three keys accepts 5 or "5" but throws on a
                    // fraction such as 5.5.
                    movielistCount = reader.nextInt()
                }

                "EU_geoapi_hit" -> {
                    euGeoapiHit = reader.nextInt()
                }

                "briefOffScreenPageLimit" -> {
                    briefOffScreenPageLimit = reader.nextInt()
                }

                "articleShowOffScreenPageLimit" -> {
                    articleShowOffScreenPageLimit = reader.nextInt()
                }

                "survey_column_rating" -> {
                    surveyColumnRating = reader.nextString()
                }

                "survey id" -> {
                    surveyId = reader.nextString()
                }

                "image_scale_enabled" -> {
                    imageScaleEnabled = "1" == reader.nextString()
                }

                "liveNotificationShowAfterNSeconds" -> {
                    liveNotificationShowAfterNSeconds = ContentUtils.parseLong(reader.nextString())
                }

                "rate_min_use_time" -> {
                    // All three rate fields use parseInt without a fallback, so a present value
                    // replaces the -1 with whatever ContentUtils.parseInt returns for it.
                    rateMinUseTime = ContentUtils.parseInt(reader.nextString())
                }

                "rate_min_screen_view" -> {
                    rateMinScreenView = ContentUtils.parseInt(reader.nextString())
                }
                "rate_days_wait" -> {
                    rateDaysWait = ContentUtils.parseInt(reader.nextString())
                }


                "toolbarIcons" -> {
                    toolbarIcons = reader.nextString()
                }

                "pipEnabled" -> {
                    pipEnabled = "1" == reader.nextString()
                }

                "secondsToShowTopDotAnimation" -> {
                    secondsToShowTopDotAnimation = ContentUtils.parseInt(reader.nextString())
                }

                "intervalDaysTopDotAnimation" -> {
                    intervalDaysTopDotAnimation = ContentUtils.parseInt(reader.nextString())
                }

                "ua_push_tags" -> {
                    // Cleared first so a repeated key does not append to earlier tags; each
                    // element must be a string.
                    uaPushTags.clear()
                    // The clear runs before beginArray, so a value that is not an array throws
                    // after the old tags are already gone.
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // Each element must be a string or a number; 5 is stored as "5", and an
                        // object element throws.
                        uaPushTags.add(reader.nextString())
                    }
                    reader.endArray()
                }

                "newsToBeConsumedInSession" -> {
                    newsToBeConsumedInSession = ContentUtils.parseInt(reader.nextString())
                }

                "flash_card_alert_box_reappear_session_count" -> {
                    flashCardAlertBoxReappearSessionCount = ContentUtils.parseInt(reader.nextString())
                }

                "feature_flash_card_reappear_session_count" -> {
                    featureFlashCardReappearSessionCount = ContentUtils.parseInt(reader.nextString())
                }

                "default_video_auto_play" -> {
                    defaultVideoAutoPlay = ContentUtils.parseInt(reader.nextString())
                }

                "lbRefreshRate" -> {
                    lbRefreshRate = ContentUtils.parseInt(reader.nextString())
                }

                "push_notification_limt_counter" -> {
                    pushNotificationLimtCounter = ContentUtils.parseInt(reader.nextString())
                }

                "timeCheckForLastPullInMinutes" -> {
                    // Taken in minutes, for example "30", and converted only after the loop, so 30
                    // ends as 30 × 60000 = 1800000 ms.
                    timeCheckForLastPullInMinutes = ContentUtils.parseLong(reader.nextString())
                }

                "gameZopMinSDKVersion" -> {
                    gameZopMinSdkVersion = ContentUtils.parseInt(reader.nextString())
                }

                "news_subs_days_wait" -> {
                    newsSubsDaysWait = ContentUtils.parseInt(reader.nextString())
                }

                "is_news_subs" -> {
                    newsSubsEnabled = "1" == reader.nextString()
                }

                "feature_flash_card" -> {
                    featureFlashCard = "1" == reader.nextString()
                }

                "is_offensive" -> {
                    offensiveEnabled = "1" == reader.nextString()
                }

                "tts_enabled" -> {
                    ttsEnabled = "1" == reader.nextString()
                }

                "forceCustomAdmob" -> {
                    forceCustomAdmob = "1" == reader.nextString()
                }

                "primaryAdsEnabled" -> isPrimaryAdsEnabled = "1" == reader.nextString()

                "secondaryAdsEnabled" -> isSecondaryAdsEnabled = "1" == reader.nextString()

                "topHeaderEnabled" -> isTopHeaderEnabled = "1" == reader.nextString()

                "masterFeedFlag" -> masterFeedFlag = "1" == reader.nextString()

                "extraConfigUrl" -> extraConfigUrl = reader.nextString()

                "loginDismissed" -> isLoginDismissed = "1" == reader.nextString()

                "atfMrecEnabled" -> {
                    atfMrecEnabled = "1" == reader.nextString()
                }

                "ctnreferral" -> {
                    ctnReferral = reader.nextString()
                }

                "ctnOpenInDefault" -> {
                    ctnOpenInDefault = "true" == reader.nextString()
                }

                "is_sharable" -> {
                    sharableEnabled = "1" == reader.nextString()
                }

                "is_comment" -> {
                    commentEnabled = "1" == reader.nextString()
                }

                "post_comment_rchid" -> {
                    postCommentRchid = reader.nextString()
                }

                "post_comment_languageid" -> {
                    postCommentLanguageid = reader.nextString()
                }

                "post_comment_feedtype" -> {
                    postCommentFeedtype = reader.nextString()
                }

                "in_push_ad" -> {
                    // beginArray comes before the clear, so a value that is not an array throws
                    // with the old ads still in the list.
                    reader.beginArray()
                    inAppPushAds.clear()
                    while (reader.hasNext()) {
                        // Each element is read by a new LocationInfo, which must consume its whole
                        // element before the next hasNext.
                        inAppPushAds.add(LocationInfo().readFrom(reader))
                    }
                    reader.endArray()
                }
                "utm_source" -> {
                    utmSource = reader.nextString()
                }
                "a_b_m" -> {
                    abm = reader.nextString()
                }

                "currentScreenAdPreload" -> {
                    currentScreenAdPreload = "1" == reader.nextString()
                }

                "adsPreloadSwitch" -> {
                    adsPreloadSwitch = "1" == reader.nextString()
                }

                "widget_info" -> {
                    reader.beginArray()
                    val arrayList = java.util.ArrayList<WidgetConfig>()
                    while (reader.hasNext()) {
                        // Every element is parsed even when it is dropped, because the reader must
                        // get past it either way.
                        val widget = WidgetConfig().readFrom(reader)
                        // Disabled widgets are dropped before sorting, so widgetInfo holds only
                        // enabled entries.
                        if (widget.isEnabled) {
                            arrayList.add(widget)
                        }
                    }
                    reader.endArray()
                    // Filled after the array is fully read, so widgetInfo is only replaced once
                    // the array has been read without an exception.
                    widgetInfo.clear()
                    widgetInfo.addAll(ContentUtils.sortByOrder(arrayList))
                }
                "pubMaticAdEnabled" -> {
                    pubMaticAdEnabled = "1" == reader.nextString()
                }
                "socialShareModel" -> socialShareModel = ShareSheet().readFrom(reader)
                "promotionConfig" -> promotionConfig = ActionBarConfig().readFrom(reader)
                "isNotificationShareEnabled" -> notificationShareEnabled = "1" == reader.nextString()
                "isLiveElectionNotificationEnabled" -> liveElectionNotificationEnabled = "1" == reader.nextString()
                "feedback_email" -> feedbackEmail = reader.nextString()
                "uri_prefix" -> uriPrefix = reader.nextString()

                "newsletter_request_Headers_LS" -> {
                    newsletterRequestHeadersLs = reader.nextString()
                }

                "news_letter_choices" -> {
                    // A fresh list is made each time, so a repeated key replaces earlier choices
                    // and an empty array yields an empty list rather than null.
                    newsletterChoices = ArrayList()
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // Elements must be strings or numbers, as with "ua_push_tags".
                        newsletterChoices?.add(reader.nextString())
                    }
                    reader.endArray()
                }

                "newsletter_error_select_choice" -> {
                    newsletterErrorSelectChoice = reader.nextString()
                }

                "news_letter_id" -> {
                    // Same as the choices list: present means non-null, possibly empty.
                    newsletterIds = ArrayList()
                    reader.beginArray()
                    while (reader.hasNext()) {
                        newsletterIds?.add(reader.nextString())
                    }
                    reader.endArray()
                }

                "newsletter_request_Headers_APK" -> {
                    newsletterRequestHeadersApk = reader.nextString()
                }

                "newsletter_request_Headers_CHT" -> {
                    newsletterRequestHeadersCht = reader.nextString()
                }

                "ctnSlotIDs" -> {
                    ctnSlotConfig = SlotConfig().readFrom(reader)
                }

                "app_exit_ad_value" -> appExitAdValue = "2" == reader.nextString()

                "oneTapDialogCount" -> oneTapDialogCount = reader.nextString()

                "consentDialogCount" -> consentDialogCount = reader.nextString()


                "exit_model" -> exitConfig = AdConfig().readFrom(reader)

                "trueCallerDialogCount" -> trueCallerDialogCount = reader.nextString()

                "on_wifi_network_push_enabled" -> {
                    onWifiNetworkPushEnabled = "1" == reader.nextString()
                }

                "on_wifi_network_notification_cap" -> {
                    onWifiNetworkNotificationCap = ContentUtils.parseInt(reader.nextString())
                }

                "on_wifi_network_days_to_skip" -> {
                    onWifiNetworkDaysToSkip = ContentUtils.parseInt(reader.nextString())
                }

                "on_wifi_network_no_click_silent_days" -> {
                    onWifiNetworkNoClickSilentDays = ContentUtils.parseInt(reader.nextString())
                }

                "on_wifi_network_notification_no_activity_day_count" -> {
                    onWifiNetworkNotificationNoActivityDayCount = ContentUtils.parseInt(reader.nextString())
                }

                else -> reader.skipValue()
            }
        }
        // Consumes the closing brace, so the caller's reader continues after this object.
        reader.endObject()
        // Defaults to one day, then converted from minutes to milliseconds
        if (timeCheckForLastPullInMinutes <= 0L) {
            // Taken when the key was absent or null (the field is still 0), or when its parsed
            // value was zero or below; 24 × 60 is 1440 minutes, one day.
            timeCheckForLastPullInMinutes = 24 * 60L
        }
        // 1440 minutes times 60000 gives 86400000 ms.
        timeCheckForLastPullInMinutes *= 60 * 1000L
        return this
    }
}
