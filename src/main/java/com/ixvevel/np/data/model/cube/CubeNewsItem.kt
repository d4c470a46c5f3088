/*
 * Parses one news entry of the cube feed from a streaming JsonReader into four nullable strings,
 * each set only by its own wire key. readFrom consumes exactly one JSON object, skips null values
 * and unknown keys, and returns the same instance so it can be chained right after construction.
 */
package com.ixvevel.np.data.model.cube

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.cube.card.CubeItem
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * A news item entry inside the cube feed.
 *
 * Wire keys: dl (description), hl (headline), newsType, iconUrl.
 */
class CubeNewsItem : CubeItem(), JsonModel {
    var iconUrl: String? = null
        private set

    var newsType: String? = null
        private set

    var headline: String? = null
        private set

    var description: String? = null
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): CubeNewsItem {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // A JSON null is skipped because nextString would throw on a NULL token; the field
            // then keeps its previous value, which is null on a fresh item.
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue }
            when (name) {
                "dl"       -> description = reader.nextString()
                "hl"       -> headline = reader.nextString()
                "newsType" -> newsType = reader.nextString()
                "iconUrl"  -> iconUrl = reader.nextString()
                else       -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
