/*
 * Reads a flat JSON object into five optional string fields: category name, category ids, URL, id
 * and tags. Keys with null values and any other keys are skipped, so absent fields stay null, and
 * the same instance is returned.
 */
package com.ixvevel.np.data.model.ibeat

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class IbeatData : JsonModel {
    var url: String? = null
        private set
    var id: String? = null
        private set
    var catName: String? = null
        private set
    var catIds: String? = null
        private set
    var tags: String? = null
        private set

    override fun readFrom(reader: JsonReader): IbeatData {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // nextString also returns numeric values in their string form, so an id or catids
            // value sent as a number is still stored.
            when (name) {
                "catname" -> catName = reader.nextString()
                "catids" -> catIds = reader.nextString()
                "url" -> url = reader.nextString()
                "id" -> id = reader.nextString()
                "tags" -> tags = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
