/*
 * Reads one live channel entry from a JSON object, copying each recognised string key into its
 * property and skipping nulls and unknown keys.
 */
package com.ixvevel.np.data.model.livetv

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class ChannelInfo : JsonModel {
    var channelId: String? = null
        private set
    var channelName: String? = null
        private set
    var imageUrl: String? = null
        private set
    var videoUrl: String? = null
        private  set
    var radioUrl: String? = null
        private set
    var extra: String? = null
        private set
    var webUrl: String? = null
        private set
    private var thumbnail: String? = null
    var videoUrlM: String? = null
        private set
    private var language: String? = null
    var caption: String? = null
        private set
    var videoUrlAlt: String? = null
        private set
    var isAudio: Boolean = false
        private set
    var isVideo: Boolean = false
        private set

    /**
     * Fields are not reset at the start, so reading into a reused instance keeps earlier values
     * for keys the new object lacks or sets to null.
     */
    override fun readFrom(reader: JsonReader): ChannelInfo {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // Explicit nulls are consumed here because nextString throws on a NULL token.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "channel_id" -> channelId = reader.nextString()
                "channelname" -> channelName = reader.nextString()
                "caption" -> caption = reader.nextString()
                "imageurl" -> imageUrl = reader.nextString()
                "tn" -> thumbnail = reader.nextString()
                "nowplaying_info" -> extra = reader.nextString()
                "videourl" -> videoUrl = reader.nextString()
                "videourl_m" -> videoUrlM = reader.nextString()
                "wu" -> webUrl = reader.nextString()
                "lang" -> language = reader.nextString()
                "radiourl" -> radioUrl = reader.nextString()
                "video" -> isVideo = "true" == reader.nextString()
                "audio" -> isAudio = "true" == reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
