/*
 * Parses one fuel entry. The data array is collected into PriceQuote objects, and change_direction
 * and change_amount are read as strings. The derived values are computed only after the whole
 * object is consumed: displayValue from the first quote and positive from the direction's sign. Of
 * these fields, only displayValue is readable from outside.
 */
package com.ixvevel.np.data.model.home

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * Individual fuel entry inside [FuelData].
 *
 * [displayValue] is the price of the first [PriceQuote] in the `data`
 * array, or empty when there is none. [positive] is set when
 * `change_direction` starts with "+".
 */
class FuelPrice : JsonModel {
    var displayValue: String? = null
        private set

    private var changeAmount: String? = null
    private var positive: Boolean = false

    /**
     * An empty list returns "" rather than null. A non-empty list can still yield null when the
     * first quote had no price key.
     */
    private fun firstValueOf(quotes: ArrayList<PriceQuote>): String? =
        if (quotes.size > 0) quotes[0].price else ""

    /**
     * A direction of "+0.25" gives true, while "-0.10", "" or null give false. The !! is reached
     * only after the emptiness check has ruled out null.
     */
    private fun startsWithPlus(s: String?): Boolean = !TextUtils.isEmpty(s) && s!!.startsWith("+")

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): FuelPrice {
        // Quotes and direction are kept in locals so the derived fields are set once from the
        // complete object, whatever order the keys arrive in.
        val quotes = ArrayList<PriceQuote>()
        var direction: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue }
            when (name) {
                "change_direction" -> direction = reader.nextString()
                "data" -> {
                    // A data value that is not an array, such as a string or an object, is skipped
                    // instead of making beginArray throw.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray()
                        while (reader.hasNext()) quotes.add(PriceQuote().readFrom(reader))
                        reader.endArray()
                    } else reader.skipValue()
                }
                "change_amount" -> changeAmount = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        displayValue = firstValueOf(quotes)
        positive = startsWithPlus(direction)
        return this
    }
}
