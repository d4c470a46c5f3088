/*
 * Holds settings-screen text and links read from one JSON object, plus two string lists. readFrom
 * walks the object once and copies each recognised key into its field. It skips unknown keys and
 * JSON nulls, then returns the same instance so the call can be chained. Every scalar is read with
 * nextString, so a number arrives as its string form, while an object, array or boolean under a
 * scalar key makes the reader throw. Fields stay null until a call supplies them, and a later call
 * overwrites only the keys it finds.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class SettingsResponse : JsonModel {

    /**
     * Filled from network_type_array, and replaced rather than appended to each time that key
     * carries an array.
     */
    val networkTypes: MutableList<String> = ArrayList()
    /**
     * Filled from autoplay_array, under the same replace-on-read rule as networkTypes.
     */
    val autoplayList: MutableList<String> = ArrayList()

    /**
     * Public read with private set, like most fields below; only readFrom writes it, here from
     * settings_privacypolicy.
     */
    var privacyPolicy: String? = null
        private set
    var version: String? = null
        private set

    /**
     * Set from settings_feedback; the feedback property further down reads a different key.
     */
    var feedbackUrl: String? = null
        private set
    var shareFeedback: String? = null
        private set
    var shareApp: String? = null
        private set
    private var rateApp: String? = null
    var userDataDownloadMessage: String? = null
        private set
    var userDataDeleteMessage: String? = null
        private set
    var appSettings: String? = null
        private set
    var notifSub: String? = null
        private set
    var settingChange: String? = null
        private set
    var clearCache: String? = null
        private set
    var dataSharing: String? = null
        private set
    var textSizeSmall: String? = null
        private set
    var textSizeNormal: String? = null
        private set
    var textSizeLarge: String? = null
        private set
    var settingsImages: String? = null
        private set
    private var settingsImagesSubText: String? = null
    var prefetchStory: String? = null
        private set
    private var offlineStories: String? = null
    private var offlineStoriesSubText: String? = null
    var theme: String? = null
        private set
    var themeWhite: String? = null
        private set
    var themeBlack: String? = null
        private set
    var autoplay: String? = null
        private set
    var autoplaySubText: String? = null
        private set
    var dataStorage: String? = null
        private set
    var downloadUserData: String? = null
        private set
    var deleteUserData: String? = null
        private set
    var customizeApp: String? = null
        private set
    var settingsInfo: String? = null
        private set
    var aboutUs: String? = null
        private set
    var termsOfUse: String? = null
        private set

    /**
     * Returns the value parsed from settings_images_subText, not feedbackUrl, and is null until
     * that key has been read.
     */
    val feedback: String?
        get() = settingsImagesSubText

    /**
     * Expects the reader at the start of an object and leaves it just past the matching end. A key
     * repeated within the object keeps its last value.
     */
    override fun readFrom(reader: JsonReader): SettingsResponse {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // A JSON null must still be consumed before the next nextName, or the reader falls out
            // of step. The field keeps its previous value, so a null never clears it.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "settings_privacypolicy" -> privacyPolicy = reader.nextString()
                "settings_version" -> version = reader.nextString()
                "settings_feedback" -> feedbackUrl = reader.nextString()
                "settings_shareFeedback" -> shareFeedback = reader.nextString()
                "settings_shareApp" -> shareApp = reader.nextString()
                "settings_rateApp" -> rateApp = reader.nextString()
                "userDataDownloadMessage" -> userDataDownloadMessage = reader.nextString()
                "userDataDeleteMessage" -> userDataDeleteMessage = reader.nextString()
                "settings_app" -> appSettings = reader.nextString()
                "setting_notif_sub" -> notifSub = reader.nextString()
                "setting_change" -> settingChange = reader.nextString()
                "clear_cache" -> clearCache = reader.nextString()
                "data_sharing" -> dataSharing = reader.nextString()
                "text_size_small" -> textSizeSmall = reader.nextString()
                "text_size_normal" -> textSizeNormal = reader.nextString()
                "text_size_large" -> textSizeLarge = reader.nextString()
                "settings_images" -> settingsImages = reader.nextString()
                "settings_images_subText" -> settingsImagesSubText = reader.nextString()
                "prefetch_story" -> prefetchStory = reader.nextString()
                "language_offline_download_stories" -> offlineStories = reader.nextString()
                "language_offline_download_stories_subText" -> offlineStoriesSubText = reader.nextString()
                "theme" -> theme = reader.nextString()
                "theme_white" -> themeWhite = reader.nextString()
                "theme_black" -> themeBlack = reader.nextString()
                "settings_autoplay" -> autoplay = reader.nextString()
                "settings_autoplay_subText" -> autoplaySubText = reader.nextString()
                "settings_data_storage" -> dataStorage = reader.nextString()
                "download_user_data" -> downloadUserData = reader.nextString()
                "delete_user_data" -> deleteUserData = reader.nextString()
                "settings_customize_app" -> customizeApp = reader.nextString()
                "settings_info" -> settingsInfo = reader.nextString()
                "settings_aboutUs" -> aboutUs = reader.nextString()
                "settings_termsofuse" -> termsOfUse = reader.nextString()
                "network_type_array" -> {
                    // Cleared first so that a repeated key, or a second readFrom on this instance,
                    // replaces the list. A null array is skipped above and never reaches this
                    // point, so the old contents stay.
                    networkTypes.clear()
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // Each element must be a string or a number; a null, object or array
                        // element makes nextString throw partway through, leaving the list partly
                        // filled.
                        networkTypes.add(reader.nextString())
                    }
                    reader.endArray()
                }
                "autoplay_array" -> {
                    // Same clear-then-fill steps as networkTypes, applied to autoplay_array.
                    autoplayList.clear()
                    reader.beginArray()
                    while (reader.hasNext()) {
                        autoplayList.add(reader.nextString())
                    }
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        // Consumes the closing brace so a caller reading an enclosing document can carry on with
        // the next token.
        reader.endObject()
        return this
    }
}
