/*
 * Parses one timestamped price point from a JsonReader, reading timestamp as a long and price as a
 * string. Only price is readable from outside. FuelPrice takes the price of the first such quote
 * in its data array as its display value.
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
 * A single timestamped price point inside [FuelPrice].
 *
 * Wire keys: timestamp, price.
 */
class PriceQuote : JsonModel {
    private var timestamp: Long = 0

    var price: String? = null
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): PriceQuote {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // The timestamp key uses nextLong, which also accepts a numeric string. A non-integral
            // or out-of-range value makes it throw NumberFormatException.
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue }
            when (name) {
                "timestamp" -> timestamp = reader.nextLong()
                "price"     -> price = reader.nextString()
                else        -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
