/*
 * Pulls a single deep link out of a JSON object: only the "dl" key is kept and every other key is
 * skipped.
 */
package com.ixvevel.np.data.model.dottedline

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class LinkData : JsonModel {
    var link: String? = null
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // If "dl" appears twice, the later value wins; a null "dl" was skipped above, so link
            // stays as it was.
            if ("dl" == name) {
                link = reader.nextString()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
