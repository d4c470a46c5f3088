/*
 * Reads a breaking-news feed object and collects the active entries under its "item" key. That
 * value may be an array of entries or a single entry object. Each entry is parsed by
 * BreakingNewsItem.readFrom and appended to items only if isActive is true.
 */
package com.ixvevel.np.data.model.dottedline

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

@Suppress("unused")
class BreakingNewsResponse : JsonModel {
    /**
     * readFrom never clears this list, so reading a second response into the same instance appends
     * to the first.
     */
    var items: ArrayList<BreakingNewsItem> = ArrayList()
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): BreakingNewsResponse {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "item" -> if (token == JsonToken.BEGIN_ARRAY) {
                    // Inactive entries are still read in full, which leaves the reader positioned
                    // on the next element.
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val item = BreakingNewsItem().readFrom(reader)
                        if (item.isActive()) items.add(item)
                    }
                    reader.endArray()
                } else {
                    val item = BreakingNewsItem().readFrom(reader)
                    if (item.isActive()) items.add(item)
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
