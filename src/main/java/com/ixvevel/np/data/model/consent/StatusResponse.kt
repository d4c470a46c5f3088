/*
 * Parses a status object into an error flag, a numeric code and a message. Only isError and
 * message are readable from outside, while code is stored privately. Keys other than these three
 * are skipped, and null values leave the defaults of false, 0 and null.
 */
package com.ixvevel.np.data.model.consent

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class StatusResponse : JsonModel {

    var isError: Boolean = false
        private set
    private var code: Int = 0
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
                "error" -> this.isError = reader.nextBoolean()

                "code" -> this.code = reader.nextInt()

                "message" -> this.message = reader.nextString()

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
