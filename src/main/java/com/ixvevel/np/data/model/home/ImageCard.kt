/*
 * Parses one slide of a sports feed from a JsonReader into an image URL, a headline and a
 * description. Keys are matched case-sensitively, so the image key must be exactly imageurl in
 * lower case. Null values and unknown keys are skipped, and readFrom returns the same instance
 * after consuming exactly one object.
 */
package com.ixvevel.np.data.model.home

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * A single slide inside [SportsFeed].
 *
 * Wire keys: imageurl, hl, dl.
 */
class ImageCard : JsonModel {
    var imageUrl: String? = null
        private set

    private var headline: String? = null

    var description: String? = null
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): ImageCard {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue }
            when (name) {
                "imageurl" -> imageUrl = reader.nextString()
                "hl"       -> headline = reader.nextString()
                "dl"       -> description = reader.nextString()
                else       -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
