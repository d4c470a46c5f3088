/*
 * Parses a fuel block from a JsonReader. The petrol and diesel objects are handed to FuelPrice,
 * and only each entry's displayValue is exposed, through read-only getters. The FuelPrice objects
 * stay private, keys other than petrol and diesel are skipped, and readFrom does not set title.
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
 * Petrol and diesel [FuelPrice] entries with a [title].
 * [petrolPrice] and [dieselPrice] are null when that entry was not in
 * the response.
 */
class FuelData : JsonModel {
    var title: String? = null
    private var petrol: FuelPrice? = null
    private var diesel: FuelPrice? = null

    /**
     * This is null when no diesel object was parsed. Otherwise it is the first quote's price,
     * which is an empty string when the diesel data array was empty.
     */
    val dieselPrice: String?
        get() = diesel?.displayValue

    val petrolPrice: String?
        get() = petrol?.displayValue

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): FuelData {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue }
            when (name) {
                "petrol" -> petrol = FuelPrice().readFrom(reader)
                "diesel" -> diesel = FuelPrice().readFrom(reader)
                else     -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
