/*
 * Holds a topic's headline, story text, last-update time, image info and parsed story items.
 * parseField reads the fields one key at a time. readFrom calls it for each key of its own object,
 * and Section calls it for keys it does not handle itself. loadStories later turns story text into
 * numbered BaseItem entries using the topic id.
 */
package com.ixvevel.np.data.model.dottedline

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ImageUrlBuilder
import app.article.parser.ItemParser
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.article3.BaseItem
import com.ixvevel.np.data.model.config.UrlConfig
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class Topic : JsonModel {
    var headline: String? = null
        private set
    private var id: String? = null
    var imageInfo: String? = null // Resolved from imageId + imgSize
        private set
    var story: String? = null
        private set
    var lastUpdated: String? = null
        private set
    var stories: List<BaseItem>? = null
        private set

    val isMissingContent: Boolean
        get() = TextUtils.isEmpty(headline) || TextUtils.isEmpty(story)

    @Throws(IOException::class)
    fun parseField(key: String, reader: JsonReader) {
        // These locals reset on every call, so the image id and size are combined only when both
        // appear inside the same "topicsdata" object.
        var imgId: String? = null
        var imgSize: String? = null
        when (key) {
            "hl" -> headline = reader.nextString()
            "id" -> id = reader.nextString()
            "Story" -> story = reader.nextString()
            "lu" -> lastUpdated = reader.nextString()
            "topicsdata" -> {
                reader.beginObject()
                while (reader.hasNext()) {
                    val k = reader.nextName()
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue()
                        continue
                    }
                    when (k) {
                        "imageid" -> imgId = reader.nextString()
                        "imgsize" -> imgSize = reader.nextString()
                        else -> reader.skipValue()
                    }
                }
                // imageInfo is assigned whenever a "topicsdata" object is read; if neither imageid
                // nor imgsize was present, both nulls are passed on.
                reader.endObject()
                // Image info is built from the image id and size read in this object
                this.imageInfo = ImageUrlBuilder.appendImageSize(imgId, imgSize)
            }
            else -> reader.skipValue()
        }
    }

    /**
     * Parses the given story text, not the story property, using the master URLs, the server time
     * and this topic's id. Read "id" before calling, or null is passed. The numbered result
     * replaces stories.
     */
    fun loadStories(story: String, serverTime: Int, masterUrls: UrlConfig) {
        val parsed = ItemParser.parseItems(masterUrls, story, serverTime, id)
        stories = ItemParser.numberItems(parsed)
    }

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): Topic {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            parseField(name, reader)
        }
        reader.endObject()
        return this
    }
}
