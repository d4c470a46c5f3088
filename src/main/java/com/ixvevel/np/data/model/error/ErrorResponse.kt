/*
 * Parses an error body with two string fields, errorCode and errorValue, each readable from
 * outside but set only here. Unlike the consent models, readFrom declares only IOException. It
 * returns the same instance, so a call can be chained.
 */
package com.ixvevel.np.data.model.error

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel
import java.io.IOException

class ErrorResponse : JsonModel {

    var errorCode: String? = null
        private set

    var errorValue: String? = null
        private set

    @Throws(IOException::class)
    override fun readFrom(reader: JsonReader): ErrorResponse {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            // A null code or value is skipped, and the property keeps its prior value, which is
            // null on a new object.
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when(name){
                "errorCode" ->{
                    errorCode = reader.nextString()
                }
                "errorValue" ->{
                    errorValue = reader.nextString()
                }
                else ->{
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return this
    }
}
