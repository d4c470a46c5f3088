/*
 * Builds an article summary from one JSON object. It reads a fixed set of keys into locals and
 * read-only properties, skipping explicit nulls and unknown keys. Once the object is closed it
 * derives the image, link and status line from the collected raw values. It then calls
 * finishTitle, which is empty here, and returns the same instance.
 */
package com.ixvevel.np.data.model.article

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import app.article.parser.ImageUrlBuilder
import com.ixvevel.np.android.volley.ImageInfo
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.config.UrlConfig

class ArticleDetail(private val resolver: UrlConfig?) : JsonModel {

    var statusLine: String? = null
        private set
    var title: CharSequence? = null
        private set
    var synopsis: String? = null
        private set
    var image: ImageInfo? = null
        private set
    var media: String? = null
        private set
    var url: String? = null
        private set

    override fun readFrom(reader: JsonReader): ArticleDetail {
        // Keys go into locals first because each derived property combines several keys that may
        // arrive in any order; a key absent from the JSON leaves its local null.
        var raw_image: String? = null
        var map_url: String? = null
        var redirectUrl: String? = null
        var live_status: String? = null
        var modified_date: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // A JSON null is consumed without assignment, so title, synopsis and media keep
            // whatever value they held before this call.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "ogtitle" -> {
                    title = reader.nextString()
                }
                "ogimg" -> {
                    raw_image = reader.nextString()
                }
                "syn" -> {
                    synopsis = reader.nextString()
                }
                "m" -> {
                    media = reader.nextString()
                }
                "canonical" -> {
                    map_url = reader.nextString()
                }
                "redirectUrl" -> {
                    redirectUrl = reader.nextString()
                }
                "livestatus" -> {
                    live_status = reader.nextString()
                }
                "modifiedcontent" -> {
                    modified_date = reader.nextString()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // These run after endObject so every key has been seen, and they run on every call, so
        // image, url and statusLine are recomputed even when their keys are missing.
        image = ImageUrlBuilder.buildPhotoSource(resolver, raw_image)
        url = ContentUtils.firstNonEmpty(map_url, redirectUrl)
        statusLine = ContentUtils.joinNonEmpty(" - ", live_status, modified_date)

        finishTitle()
        return this
    }

    override fun finishTitle() {
    }

}
