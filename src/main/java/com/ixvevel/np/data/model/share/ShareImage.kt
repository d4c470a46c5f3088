/*
 * Reads an image-share response and keeps only the url string found inside its nested data object.
 */
package com.ixvevel.np.data.model.share

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * image share
 * {
 * "data": {
 * "url": "<image url>"
 * }
 * }
 */
class ShareImage : JsonModel {
    /**
     * Stays null when data or its url key is missing or null. It is not reset at the start of
     * readFrom, so in those cases a reused instance keeps an earlier url.
     */
    var url: String? = null
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): ShareImage {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
            } else if ("data" == name) {
                reader.beginObject()
                while (reader.hasNext()) {
                    val innerName = reader.nextName()
                    if (reader.peek() === JsonToken.NULL) {
                        reader.skipValue()
                        continue
                    }
                    // Only url is taken from data. Other keys inside it, even nested objects, are
                    // skipped whole with skipValue, which keeps the reader aligned for endObject.
                    if ("url" == innerName) {
                        url = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
