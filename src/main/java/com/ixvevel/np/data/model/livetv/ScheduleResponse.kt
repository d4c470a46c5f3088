/*
 * Unwraps a schedule response by parsing its "Schedule" object as a ChannelList and keeping only
 * the first channel's programme list.
 */
package com.ixvevel.np.data.model.livetv

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

/**
 * Schedule API response model.
 */
class ScheduleResponse : JsonModel {
    var programmes: ArrayList<Programme>? = null
        private set

    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject()
        var schedule: ChannelList? = null
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "Schedule" -> schedule = ChannelList().readFrom(reader)
                else -> reader.skipValue()
            }
        }
        // programmes stays null when "Schedule" is missing, null or has no channels; otherwise it
        // is the same list object that the first ChannelSchedule filled.
        if (schedule != null && schedule.channels.size > 0) {
            val channelSchedule = schedule.channels[0]
            programmes = channelSchedule.programmes
        }

        reader.endObject()
        return this
    }
}
