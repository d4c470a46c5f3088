/*
 * Parses the live TV feed into a channel list, an ordered category map and a position number.
 * Channels can come from a top-level "items" array and from "items" inside a "livetv" object, and
 * both append to the same list in the order they appear. findItem then searches that list by
 * channel id. finishTitle, empty here, runs once parsing ends.
 */
package com.ixvevel.np.data.model.livetv

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.section.SectionItem
import java.util.LinkedHashMap

/**
 * Live-tv feed response model.
 */
class LiveTvFeed : JsonModel {

    val items = ArrayList<ChannelInfo>()
    var position:Int = 0
        private set
    val categories = LinkedHashMap<String, SectionItem>()

    override fun readFrom(reader: JsonReader): JsonModel {
        // Both collections are cleared so repeated calls do not mix feeds, but position is not
        // reset and keeps its last value when "position" is absent.
        items.clear()
        categories.clear()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "categories" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val section = SectionItem().readFrom(reader)
                        // Sections whose type is 0 are dropped; for a repeated uid the later
                        // section replaces the earlier one.
                        if (section.type != 0) {
                            categories[section.uid] = section
                        }
                    }
                    reader.endArray()
                }
                "items" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        items.add(ChannelInfo().readFrom(reader))
                    }
                    reader.endArray()
                }
                "livetv" -> {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val name1 = reader.nextName()
                        if ("items" == name1) {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                items.add(ChannelInfo().readFrom(reader))
                            }
                            reader.endArray()
                        } else if ("position" == name1) {
                            position = ContentUtils.parseInt(reader.nextString())
                        } else {
                            reader.skipValue()
                        }
                    }
                    reader.endObject()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        finishTitle()
        return this
    }

    override fun finishTitle() {
    }

    fun findItem(channelId: String?): ChannelInfo? {
        // Returns the first channel whose id matches ignoring case, so "News24" matches "news24";
        // an empty or null id, or an empty list, yields null.
        if (!TextUtils.isEmpty(channelId) && items.size != 0) {
            for (info in items) {
                if (info.channelId.equals(channelId, ignoreCase = true)) {
                    return info
                }
            }
        }
        return null
    }
}
