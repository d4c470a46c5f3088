/*
 * Parses one channel's guide entry: three identifier strings and a "programme" array whose objects
 * become Programme instances appended in order.
 */
package com.ixvevel.np.data.model.livetv

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class ChannelSchedule : JsonModel {
    val programmes = ArrayList<Programme>()
    private var guideId: String? = null
    private var displayName: String? = null
    private var channelRef: String? = null

    override fun readFrom(reader: JsonReader): ChannelSchedule {
        // programmes is cleared on each call but the three string fields are not, so a reused
        // instance can keep an old id when the new object omits it.
        programmes.clear()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "id" -> guideId = reader.nextString()
                "display-name" -> displayName = reader.nextString()
                "channelid" -> channelRef = reader.nextString()
                "programme" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // Each Programme consumes exactly one array element, leaving the reader at
                        // the next one.
                        programmes.add(Programme().readFrom(reader))
                    }
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
