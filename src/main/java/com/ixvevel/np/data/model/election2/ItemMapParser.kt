/*
 * Turns a JSON object of named sub-objects into a list of SeatSummary entries, in the order the
 * keys appear. Each entry gets its key as its title, and null or non-object values are dropped.
 */
package com.ixvevel.np.data.model.election2

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class ItemMapParser : JsonModel {
    val items = ArrayList<SeatSummary>()

    override fun readFrom(reader: JsonReader): JsonModel = apply {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            when (reader.peek()) {
                JsonToken.NULL -> reader.skipValue()
                JsonToken.BEGIN_OBJECT -> items.add(SeatSummary().readFrom(reader).also { it.title = name })
                else -> reader.skipValue()
            }
        }
        reader.endObject()
    }
}
