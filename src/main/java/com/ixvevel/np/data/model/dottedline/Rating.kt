/*
 * Reads a rating object whose "rating" and "count" values are taken with nextString, which also
 * accepts JSON numbers. They are then parsed into a nullable Float and an Int.
 */
package com.ixvevel.np.data.model.dottedline

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel
import java.io.IOException
import java.text.ParseException

class Rating : JsonModel {
    var rating: Float? = null
        private set
    private var count: Int = 0

    @Throws(IOException::class, ParseException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            if ("rating" == name) {
                // parseFloatOr gets null as its fallback, so rating keeps no number rather than a
                // default.
                rating = ContentUtils.parseFloatOr(reader.nextString(), null)
            } else if ("count" == name) {
                count = ContentUtils.parseInt(reader.nextString())
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
