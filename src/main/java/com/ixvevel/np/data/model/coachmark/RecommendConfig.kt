/*
 * Reads coachmark and recommendation settings from one JSON object into read-only fields, skipping
 * null values, empty keys and unknown keys. The two enable counts are collected in locals and
 * joined into sessionCounts only after the object is closed, so they can arrive in any order.
 */
package com.ixvevel.np.data.model.coachmark

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken

import com.ixvevel.np.data.model.JsonModel

class RecommendConfig : JsonModel {
    var defaultRecommendedTitle: String? = null
        private set
    var defaultRecommendedSkip: String? = null
        private set
    var defaultRecommendedDone: String? = null
        private set
    var defaultDialogArticleCount: Int = 0
        private set
    var defaultHomeText: String? = null
        private set

    var homeRecommendedTitle: String? = null
        private set
    var homeRecommendedDeeplink: String? = null
        private set
    var homeRecommendedYes: String? = null
        private set
    var homeRecommendedNo: String? = null
        private set

    var homeCoachmarkTitle: String? = null
        private set
    var homeSectionCoachmarkSessionCount: Int = 0
        private set
    var headerWidgetCount: Int = 0
        private set

    // "enableSessionCount::enableArticleCount"
    var sessionCounts: String? = null
        private set

    override fun readFrom(reader: JsonReader): RecommendConfig {
        reader.beginObject()
        // These start empty so a missing key still yields both parts, e.g. only enableSessionCount
        // "2" gives "2::".
        var enableSessionCount = ""
        var enableArticleCount = ""
        while (reader.hasNext()) {
            val key = reader.nextName()
            // Skipping consumes the value, so the field keeps its default of null or 0.
            if (reader.peek() == JsonToken.NULL || TextUtils.isEmpty(key)) {
                reader.skipValue()
                continue
            }
            // The count fields go through toInt, so a value that isn't a decimal integer throws
            // NumberFormatException and ends the parse.
            when (key) {
                "defaultRecommendedTitle" -> defaultRecommendedTitle = reader.nextString()
                "defaultRecommendedSkip" -> defaultRecommendedSkip = reader.nextString()
                "defaultRecommendedDone" -> defaultRecommendedDone = reader.nextString()
                "defaultDialogArticleCount" -> defaultDialogArticleCount = reader.nextString().toInt()
                "defaultHomeText" -> defaultHomeText = reader.nextString()

                "homeRecommendedTitle" -> homeRecommendedTitle = reader.nextString()
                "homeRecommendedDeeplink" -> homeRecommendedDeeplink = reader.nextString()
                "homeRecommendedYes" -> homeRecommendedYes = reader.nextString()
                "homeRecommendedNo" -> homeRecommendedNo = reader.nextString()

                "homeCoachmarkTitle" -> homeCoachmarkTitle = reader.nextString()
                "homeSectionCoachmarkSessionCount" -> homeSectionCoachmarkSessionCount = reader.nextString().toInt()
                "headerWidgetCount" -> headerWidgetCount = reader.nextString().toInt()

                "enableSessionCount" -> enableSessionCount = reader.nextString()
                "enableArticleCount" -> enableArticleCount = reader.nextString()

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Example: enableSessionCount "3" and enableArticleCount "5" give "3::5". This is set on
        // every call, giving "::" when neither key was present.
        sessionCounts = enableSessionCount + "::" + enableArticleCount
        return this
    }
}
