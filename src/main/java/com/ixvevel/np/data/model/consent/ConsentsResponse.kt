/*
 * Parses a consent API reply holding a status, a message and a "consents" array, handing each
 * array element to ConsentDetails.readFrom. Every element is parsed, so the reader moves past the
 * whole array, but only the first one is stored. With an empty or missing array the consent stays
 * null. All parsed fields are private to this class.
 */
package com.ixvevel.np.data.model.consent

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class ConsentsResponse : JsonModel {

    private var status: String? = null
    private var message: String? = null
    private var consent: ConsentDetails? = null

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): JsonModel {

        // This local list collects every parsed element and is dropped once readFrom returns; only
        // its first entry survives in consent.
        val consents = ArrayList<ConsentDetails>()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "status" -> this.status = reader.nextString()
                "message" -> this.message = reader.nextString()
                "consents" -> {
                    val consentToken = reader.peek()
                    // A "consents" value that is not an array, such as an object or a string, is
                    // skipped as a whole rather than read.
                    if (consentToken == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            val details = ConsentDetails().readFrom(reader)
                            consents.add(details)
                        }
                        reader.endArray()
                    } else {
                        reader.skipValue()
                    }
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // only the first consent entry is kept
        if (consents.size > 0) {
            consent = consents[0]
        }

        return this
    }
}
