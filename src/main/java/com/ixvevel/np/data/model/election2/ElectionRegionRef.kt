/*
 * Holds a region reference's year and url. They are filled either by streaming a JSON object in
 * readFrom, where null and unknown keys are skipped, or directly through set.
 */
package com.ixvevel.np.data.model.election2

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class ElectionRegionRef : JsonModel {
    var year: String? = null
        private set
    var url: String? = null
        private set

    override fun readFrom(reader: JsonReader): ElectionRegionRef = apply {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
            } else if (name == "year") {
                year = reader.nextString()
            } else if (name == "url") {
                url = reader.nextString()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
    }

    /**
     * Overwrites both fields, null included, and returns this so calls can be chained.
     */
    fun set(year: String?, url: String?): ElectionRegionRef = apply {
        this.year = year
        this.url = url
    }
}
