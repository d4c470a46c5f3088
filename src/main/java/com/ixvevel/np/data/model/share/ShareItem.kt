/*
 * Holds one sharing option read from a JSON object: a label, a link url and an image url, with
 * null and unknown keys skipped.
 */
package com.ixvevel.np.data.model.share

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.android.volley.ImageInfo
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * shareItems object
 * {
 * "label":"WhatsApp",
 * "linkUrl":"<link url>",
 * "imageUrl":"<image url>"
 * }
 */
class ShareItem : JsonModel {
    var label: String? = null
        private set
    var linkUrl: String? = null
        private set
    /**
     * Private, and reached only through toImageSpec.
     */
    private var imageUrl: String? = null

    /**
     * Builds a new ImageInfo on each call from the stored image url, with zero sizes and a null
     * last argument; the url is null when imageUrl was absent.
     */
    fun toImageSpec(): ImageInfo {
        return ImageInfo(imageUrl, 0, 0, null)
    }

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): ShareItem {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
            } else {
                when (name) {
                    "label" -> label = reader.nextString()
                    "linkUrl" -> linkUrl = reader.nextString()
                    "imageUrl" -> imageUrl = reader.nextString()
                    else -> reader.skipValue()
                }
            }
        }
        reader.endObject()
        return this
    }
}
