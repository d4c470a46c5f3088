/*
 * Collects the statuses from a "data" array into an insertion-ordered map keyed by each status's
 * channel id, then answers lookups by id.
 */
package com.ixvevel.np.data.model.livetv

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel
import java.util.LinkedHashMap

/**
 * Map of id vs status
 */
class LiveStatusMap : JsonModel {

    /**
     * Keys may be null because a status without "channel_id" is stored under null; findStatus
     * never returns that entry since it rejects empty ids.
     */
    private val map = LinkedHashMap<String?, LiveStatus>()

    override fun readFrom(reader: JsonReader): LiveStatusMap {
        map.clear()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            if ("data" == name) {
                reader.beginArray()
                while (reader.hasNext()) {
                    val info = LiveStatus().readFrom(reader)
                    // A later entry with the same channel id replaces the earlier value while
                    // keeping the key's original insertion position.
                    map[info.channelId] = info
                }
                reader.endArray()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

    fun findStatus(id: String?): LiveStatus? {
        if (!TextUtils.isEmpty(id)) {
            if (map.containsKey(id)) {
                return map[id]
            }
        }
        return null
    }

}
