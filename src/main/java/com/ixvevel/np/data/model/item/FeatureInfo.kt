/*
 * Parses a title and description pair from a JsonReader, taking title from tl and description from
 * dl and skipping any other key. Both fields are public vars, so they can also be set directly
 * without parsing. readFrom returns the same instance.
 */
package com.ixvevel.np.data.model.item

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * Title and description pair.
 *
 * Wire keys: tl=title, dl=description.
 */
class FeatureInfo : JsonModel {
    var title: String? = null

    var description: String? = null

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): FeatureInfo {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // A null for tl or dl is skipped, so that field keeps whatever it held before, which
            // is null on a new object.
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue }
            when (name) {
                "tl" -> title = reader.nextString()
                "dl" -> description = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
