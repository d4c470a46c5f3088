/*
 * Reads a JSON object whose values are result objects keyed by session. It adds one MatchResults
 * for each object-valued key, in document order, and tags each with its key as sessionKey. Values
 * of any other kind are skipped.
 */
package com.ixvevel.np.data.model.election2

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class ElectionResponse : JsonModel {
    val items = ArrayList<MatchResults>()

    override fun readFrom(reader: JsonReader): JsonModel = apply {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            when (reader.peek()) {
                JsonToken.NULL -> reader.skipValue()
                JsonToken.BEGIN_OBJECT -> items.add(MatchResults().readFrom(reader).also { it.sessionKey = name })
                else -> reader.skipValue()
            }
        }
        reader.endObject()
    }

    fun getFirstItem(): MatchResults? = if (items.size > 0) items[0] else null
}
