/*
 * Parses an object whose "channel" array holds channel schedules, appending each parsed
 * ChannelSchedule to channels in array order and skipping every other key.
 */
package com.ixvevel.np.data.model.livetv

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

/**
 * Describes channel's information.
 */
class ChannelList : JsonModel {

    val channels = ArrayList<ChannelSchedule>()

    override fun readFrom(reader: JsonReader): ChannelList {
        // Clearing first means each call yields only this object's channels; with several
        // "channel" keys their entries are concatenated.
        channels.clear()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            if ("channel" == name) {
                reader.beginArray()
                while (reader.hasNext()) {
                    channels.add(ChannelSchedule().readFrom(reader))
                }
                reader.endArray()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

}
