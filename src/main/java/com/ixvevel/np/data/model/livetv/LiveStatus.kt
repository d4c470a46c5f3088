/*
 * Reads one channel's live state: a channel id, two message strings and audio and video flags
 * taken from string values.
 */
package com.ixvevel.np.data.model.livetv

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class LiveStatus : JsonModel {

    var channelId: String? = null
        private set
    var videoMessage: String? = null
        private set
    var alertMessage: String? = null
        private set
    var isAudio:Boolean = false
        private set
    var isVideo:Boolean = false
        private set

    /**
     * A flag becomes true only for the exact string "true"; a missing or null key leaves the
     * previous value, which is false for a new instance.
     */
    override fun readFrom(reader: JsonReader): LiveStatus {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "channel_id" -> channelId = reader.nextString()
                "videoMsg" -> videoMessage = reader.nextString()
                "amsg" -> alertMessage = reader.nextString()
                "video" -> isVideo = "true" == reader.nextString()
                "audio" -> isAudio = "true" == reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
