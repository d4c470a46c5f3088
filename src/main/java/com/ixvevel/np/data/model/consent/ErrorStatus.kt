/*
 * Reads an error flag and a message from a JSON object; isError and message are readable from
 * outside but set only by readFrom. A missing or null "error" key leaves isError false, so callers
 * see a non-error unless the server sends true.
 */
package com.ixvevel.np.data.model.consent

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class ErrorStatus : JsonModel {
    var isError = false
        private set
    var message: String? = null
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "error" -> {
                    // nextBoolean needs a real JSON boolean; a quoted "true" string is rejected by
                    // the reader rather than converted.
                    this.isError = reader.nextBoolean()
                }

                "message" -> {
                    message = reader.nextString()
                }
                else -> {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return this
    }
}
