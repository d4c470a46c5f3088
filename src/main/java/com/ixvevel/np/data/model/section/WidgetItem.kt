/*
 * Parses a widget description from JSON into read-only fields and keeps, in json, a JSON string
 * copy of what it read under its own key names. populateFromJson rebuilds the fields from such a
 * string, so the keys written in readFrom and the keys read in populateFromJson must stay in step;
 * "ListingWidget_name" is written back as "widgetName".
 */
package com.ixvevel.np.data.model.section

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.nplogger.AppLogger
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.text.ParseException

class WidgetItem : JsonModel {
    /**
     * Holds 1 for a scroll video widget and 0 for any other type; the type text itself is not
     * kept.
     */
    var type: Int = 0
        private set
    var position: Int = 0
        private set
    var url: String? = null
        private set
    var widgetName: String? = null
        private set
    var sectionNameEnglish: String? = null
        private set
    var uid: String? = null
        private set
    var json: String? = null
        private set
    var defaultUrl: String? = null
        private set
    var iconUrl: String? = null
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class)
    override fun readFrom(reader: JsonReader): WidgetItem {
        reader.beginObject()

        // Collects only the fields actually read, so a key missing from the input is also missing
        // from json.
        val jsonObject = JSONObject()

        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "uid" -> {
                    uid = reader.nextString()
                    jsonObject.put("uid", uid)
                }

                "type" -> {
                    type = ScrollVideoChecker.isScrollVideo(reader.nextString())
                    jsonObject.put("type", type)
                }

                "ListingWidget_name" -> {
                    widgetName = reader.nextString()
                    jsonObject.put("widgetName", widgetName)
                }

                "position" -> {
                    position = ContentUtils.parseInt(reader.nextString())
                    jsonObject.put("position", position)
                }

                "url" -> {
                    url = reader.nextString()
                    jsonObject.put("url", url)
                }

                "sectionNameEnglish" -> {
                    sectionNameEnglish = reader.nextString()
                    jsonObject.put("sectionNameEnglish", sectionNameEnglish)
                }

                "defaulturl" -> {
                    defaultUrl = reader.nextString()
                    jsonObject.put("defaulturl", defaultUrl)
                }

                "iconurl" -> {
                    iconUrl = reader.nextString()
                    jsonObject.put("iconurl", iconUrl)
                }

                else -> reader.skipValue()
            }
            // json is rebuilt after every non-null field, so it ends holding all values read. An
            // empty object leaves json at its earlier value, which is null for a new item.
            json = jsonObject.toString()
        }

        reader.endObject()

        return this
    }

    fun populateFromJson(json: String?) {
        try {
            // json is stored before parsing, so on failure it keeps the bad input while the other
            // fields keep their earlier values. A null argument becomes the text "null", which
            // JSONObject rejects.
            this.json = json
            val obj = JSONObject(json.toString())
            type = obj.optInt("type")
            position = obj.optInt("position")
            // Missing keys read as 0 for numbers and as empty strings for text, not null, unlike
            // after a fresh readFrom.
            url = obj.optString("url")
            widgetName = obj.optString("widgetName")
            uid = obj.optString("uid")
            sectionNameEnglish = obj.optString("sectionNameEnglish")
            defaultUrl = obj.optString("defaulturl")
            iconUrl = obj.optString("iconurl")
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }
}
