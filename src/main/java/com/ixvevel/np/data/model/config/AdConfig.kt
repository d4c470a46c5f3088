/*
 * Reads one JSON object into four nullable ad strings. readFrom expects the reader to be at the
 * object's start and leaves it just past the object's end.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class AdConfig : JsonModel {
    var adType: String? = null
        private set

    var imageUrl: String? = null
        private set

    var deeplink: String? = null
        private set

    var adUrl: String? = null
        private set

    override fun readFrom(reader: JsonReader): AdConfig {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Keys are matched exactly and with case. Each value must be a JSON string or number
            // for nextString, and any unlisted key is skipped along with its whole value, nested
            // objects included.
            when (name) {
                "adType" -> adType = reader.nextString()
                "imageURl" -> imageUrl = reader.nextString()
                "adURl" -> adUrl = reader.nextString()
                "deeplink" -> deeplink = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
