package com.ixvevel.np.data.model.ads

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class AdDataConfig : JsonModel {
    var adDisableModel // Configuration for disabling ads.
        : AdDisableConfig? = null // Null if not provided.
        private set
    var briefTextAd // Configuration for briefText ads.
        : AdConfig? = null // Null if not provided.
        private set
    var interstitialAd // Configuration for Interstitial ads.
        : CombinedAdConfig? = null // Null if not provided.
        private set
    var fullsizeAd // Configuration for fullSizeAds ads.
        : AdConfigBundle? = null // Null if not provided.
        private set
    var advertorialModel // Frequency cap for advertorial ads.
        : FrequencyCap? = null // Null if not provided.
        private set

    // A map to store section-specific ad configurations, identified by section name.
    private val sections = LinkedHashMap<String?, AdSectionConfig?>()
    /**
     * Values read as strings and parsed with ContentUtils.parseInt.
     */
    var fbnRefreshTime // Time interval for FBN ad refresh.
        : Int = 0
        private set
    var atfStickyTime    // ATF sticky time
        : Int = 0
        private set
    var isBannerTopAdEnabled // Flag indicating if the banner top ad is enabled.
        : Boolean = false
        private set
    var isBannerBottomAdEnabled // Flag indicating if the banner bottom ad is enabled.
        : Boolean = false
        private set
    var mrecPlusModel // Configuration for Mrec Plus Model.
        : MrecPlusConfig? = null // Null if not provided.
        private set
    /**
     * Defaults to true; once the key is present, only "1" keeps it true.
     */
    var isPreloadMrec1 // Flag indicating if the first mrec is preloaded.
        : Boolean = true
        private set

    // Returns the ad configuration of the given slot within a section.
    fun getSectionSlot(sectionId: String?, slot: String): AdConfig? {
        // Fetch the section configuration by its ID.
        return getSection(sectionId)?.getConfig(slot)
    }

    /**
     * Retrieves the AdSectionConfig for a given section tag.
     * If the provided sectionTag is not found in the `sections` map, it attempts to find a section
     * associated with the "others" tag as a fallback.
     *
     * @param sectionTag The unique identifier for the desired section. Can be null or empty,
     * in which case it will attempt to find "others" section.
     * @return The `AdSectionConfig` for the specified `sectionTag`. If the `sectionTag` is not found
     * and "others" is present, returns the configuration for "others".
     * Returns null if neither the `sectionTag` nor "others" is found.
     */
    fun getSection(sectionTag: String?): AdSectionConfig? {
        // If sectionTag is not null/empty AND the sections map contains that tag as a key.
        return if (!TextUtils.isEmpty(sectionTag) && sections.containsKey(sectionTag)) {
            // Return the section configuration associated with the provided sectionTag.
            sections[sectionTag]
        } else {
            // Otherwise (sectionTag is null or empty, or not found in sections),
            // attempt to retrieve the "others" section as a fallback.
            sections["others"]
        }
    }

    @Throws(
        IOException::class,
        ParseException::class,
        JSONException::class,
        EmptyDataSetException::class
    )
    /**
     * Populates this instance and returns it; keys not in the JSON keep their current values.
     */
    override fun readFrom(reader: JsonReader): AdDataConfig {
        // Begin reading the JSON object.
        reader.beginObject()
        // Loop through the JSON object's fields.
        while (reader.hasNext()) {
            val key = reader.nextName() // Get the name of the current JSON field.
            // If the current JSON value is null, skip it.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Use a when statement to handle different keys in the JSON object.
            when (key) {
                "adDisableModel" -> this.adDisableModel = AdDisableConfig().readFrom(reader)
                "briefTextAd" -> this.briefTextAd =
                    AdConfig().readFrom(reader) // Read brief text ad config.
                "fullsizeAd" -> this.fullsizeAd =
                    AdConfigBundle().readFrom(reader) // Read full-size ad config.
                "advertorialModel" -> this.advertorialModel =
                    FrequencyCap().readFrom(reader) // Read advertorial frequency cap.
                "fbnRefreshTime" ->
                    // Parse FBN refresh time as integer.
                    this.fbnRefreshTime = ContentUtils.parseInt(reader.nextString())

                "isBannerTopAdEnabled" ->
                    // Check if the banner top ad is enabled.
                    this.isBannerTopAdEnabled = "true" == reader.nextString()

                "mrecPlusModel" -> this.mrecPlusModel = MrecPlusConfig().readFrom(reader)

                "isBannerBottomAdEnabled" ->
                    // Check if the banner bottom ad is enabled.
                    this.isBannerBottomAdEnabled = "true" == reader.nextString()

                "atfStickyTime" ->
                    this.atfStickyTime = ContentUtils.parseInt(reader.nextString())

                "interstitialAd" -> this.interstitialAd =
                    CombinedAdConfig().readFrom(reader) // Read Interstitial ad config.
                "preloadMrec1" ->
                    // Check if the first mrec is preloaded.
                    this.isPreloadMrec1 = "1" == reader.nextString()

                "sections" -> {
                    // Clear the previous section data before re-populating.
                    sections.clear()
                    // Begin reading the sections object.
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val sectionKey = reader.nextName() // Get the section key.
                        // Non-object entries are kept as null keys so getSection returns null for
                        // them instead of falling back to "others".
                        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                            sections[sectionKey] = null
                            reader.skipValue()
                        } else {
                            val section = AdSectionConfig(sectionKey).readFrom(reader)
                            // LinkedHashMap keeps sections in JSON order.
                            sections[sectionKey] = section
                        }
                    }
                    // End reading the sections object.
                    reader.endObject()
                }

                else ->                     // Skip any value that is not recognized.
                    reader.skipValue()
            }
        }
        // End reading the main JSON object.
        reader.endObject()
        // Return the populated AdDataConfig object.
        return this
    }
}
