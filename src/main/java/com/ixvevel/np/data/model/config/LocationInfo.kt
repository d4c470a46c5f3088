/*
 * Fills a location entry from one JSON object. It reads a code from either the type or the adcode
 * key, and a position parsed from a string value. JSON nulls and unknown keys are skipped, so
 * their fields keep their defaults.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel

class LocationInfo : JsonModel {

    var position: Int = 0
        private set
    var locationCode: String = ""
        private set

    override fun readFrom(reader: JsonReader): LocationInfo {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Both keys write locationCode, so when an object carries both keys, whichever comes
            // later in the stream wins.
            when (name) {
                "type", "adcode" -> locationCode = reader.nextString()
                "position" -> position = ContentUtils.parseInt(reader.nextString())
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
