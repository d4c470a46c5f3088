/*
 * Parses a widget's JSON settings into read-only properties: subscription and city URLs, title,
 * deep link, position, enabled flag, and a numeric type code derived from its type string.
 */
package com.ixvevel.np.data.model.home

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel

class WidgetConfig : JsonModel {
    var defaultCity: String? = null
        private set
    var title: String? = null
        private set
    var url: String? = null
        private set
    var type: Int = 0
        private set
    var position: Int = 0
        private set
    var subscribeApkUrl: String? = null
        private set
    var subscribeLsUrl: String? = null
        private set
    var urlCities: String? = null
        private set
    var subscribeChangeUrl: String? = null
        private set
    var isEnabled: Boolean = false
        private set
    var deepLink: String? = null
        private set

    /**
     * Maps an exact, case-sensitive type string to its code, e.g. "movie reviews" gives 5 and
     * "Cricket" gives -1.
     */
    private fun parseType(value: String): Int {
        return when (value) {
            "newsletter" -> 0
            "cricket" -> 1
            "astro" -> 2
            "quotes" -> 3
            "movie reviews" -> 5
            "pollution" -> 6
            "fuel" -> 7
            "market" -> 8
            "weather" -> 4
            else -> -1
        }
    }

    override fun readFrom(reader: JsonReader): WidgetConfig {

        reader.beginObject()

        while (reader.hasNext()) {
            val name = reader.nextName()

            // Null values are skipped, so an absent or null type keeps 0, the same code as
            // "newsletter".
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Every value is read with nextString, which takes strings or numbers only; isEnabled
            // is true just for the exact text "true", so "True" leaves it false and a JSON boolean
            // makes nextString throw.
            when (name) {
                "newspoint_subscribe_apk" -> subscribeApkUrl = reader.nextString()
                "newspoint_subscribe_ls" -> subscribeLsUrl = reader.nextString()
                "newspoint_subscribe_change_url" -> subscribeChangeUrl = reader.nextString()
                "defaultCity" -> this.defaultCity = reader.nextString()
                "url" -> this.url = reader.nextString()
                "url_cities" -> this.urlCities = reader.nextString()
                "title" -> this.title = reader.nextString()
                "deepLink" -> this.deepLink = reader.nextString()
                "type" -> this.type =parseType( reader.nextString())
                "position" -> this.position = ContentUtils.parseInt(reader.nextString())
                "isEnabled" -> this.isEnabled = "true" == reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
