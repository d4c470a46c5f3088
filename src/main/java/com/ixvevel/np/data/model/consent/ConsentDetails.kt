/*
 * Parses one consent entry from a JSON object into a product code, an agree flag and its consent
 * text. A field keeps its default when its key is missing or null. ConsentsResponse calls readFrom
 * once per element of its "consents" array, so the reader must be positioned at that object's
 * opening brace.
 */
package com.ixvevel.np.data.model.consent

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class ConsentDetails : JsonModel {

    private var productCode: String? = null
    private var agree = false
    private var consentText: String? = null

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): ConsentDetails {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            // A JSON null is consumed here so the reader moves on to the next name; the field it
            // belonged to keeps its current value.
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "productCode" -> {
                    this.productCode = reader.nextString()
                }

                "agree" -> this.agree = reader.nextBoolean()

                "consentText" -> consentText = reader.nextString()

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

}
